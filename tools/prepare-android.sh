#!/usr/bin/env bash
# Build step run by Maven (generate-sources): what the Android Gradle plugin would do.
# - rewrites the support-library AARs/jars to androidx (jetifier),
# - unpacks every AAR: classes into target/classes (test-only ones into target/test-classes),
# - builds the shipped databases from their SQL text (src/main/sql) into the assets,
# - links the resources with aapt: R.java for the app and each AAR package, and target/resources.ap_,
# - compiles the native key library into target/native.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
JETIFY="com.afollestad.material-dialogs.core me.zhanghai.android.materialprogressbar.library com.astuetz.pagerslidingtabstrip com.rengwuxian.materialedittext.library com.daimajia.androidanimations.library com.github.bumptech.glide.glide"

mkdir -p $T/classes $T/test-classes $T/aar $T/jetified $T/generated-sources/r $T/assets $T/native

# 1. jetifier
jet_args=()
for f in $T/libs/main/*; do
  base=$(basename "$f")
  for j in $JETIFY; do
    case "$base" in "$j"-[0-9]*) [ -f "$T/jetified/$base" ] || jet_args+=("$f" "$T/jetified/$base");; esac
  done
done
if [ ${#jet_args[@]} -gt 0 ]; then
  java -cp "$(ls $T/libs/jetifier/*.jar | tr '\n' ':')" tools/Jetify.java "${jet_args[@]}"
fi

# 2. unpack the AARs (jetified copies replace the originals)
unpack() { # file dest-classes
  local f=$1 dest=$2 name
  name=$(basename "$f"); name=${name%.*}
  if [ ! -d "$T/aar/$name" ]; then
    mkdir -p "$T/aar/$name"
    case "$f" in
      *.aar) unzip -q -o "$f" -d "$T/aar/$name"
             [ -f "$T/aar/$name/classes.jar" ] && unzip -q -o "$T/aar/$name/classes.jar" -d "$dest" -x 'META-INF/*'
             for l in "$T/aar/$name"/libs/*.jar; do [ -f "$l" ] && unzip -q -o "$l" -d "$dest" -x 'META-INF/*'; done ;;
      *.jar) unzip -q -o "$f" -d "$dest" -x 'META-INF/*' ;;
    esac
  fi
  true
}
for f in $T/libs/main/*; do
  base=$(basename "$f")
  if [ -f "$T/jetified/$base" ]; then unpack "$T/jetified/$base" $T/classes; else unpack "$f" $T/classes; fi
done
for f in $T/libs/test/*.aar; do unpack "$f" $T/test-classes; done

# 3. databases from their SQL text
rm -rf $T/assets && mkdir -p $T/assets
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
if [ -d src/main/sql ]; then
  mkdir -p $T/assets/databases
  for s in src/main/sql/*.sql; do
    db=$T/assets/databases/$(basename "$s" .sql).db
    rm -f "$db"; sqlite3 "$db" < "$s"
  done
fi
for d in $T/aar/*/assets; do [ -d "$d" ] && cp -rn "$d"/. $T/assets/; done

# 4. resources
res_args=(); pkgs=()
[ -d src/main/res ] && res_args+=(-S src/main/res)
for d in $T/aar/*; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
pkgs+=(it.gmariotti.cardslib.library)  # R for the cardslib stand-in in stubs/
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I $FRAMEWORK "${res_args[@]}" -A $T/assets \
  --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_

# 5. native key library
if ls src/main/c/*.c >/dev/null 2>&1; then
  JH=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o $T/native/libfoo.so src/main/c/*.c
fi
