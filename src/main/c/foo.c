/*
 * Native key library (libfoo). MyApplication.bar() returns one string that initCryptography
 * splits: 32 hex chars of IV, the 34-char password, then the hex salt. The value matches the
 * protected columns of src/main/sql/eortologion.sql; tools/EncryptSamples.java writes both.
 */
#include <jni.h>

static const char KEY[] = "1880CC1837F059316CD29B590A71B9ABBYFFEttwQuHnaXphGuSyxVcavmq3AEEWXSD145FD7F8F38D7CB";

JNIEXPORT jstring JNICALL Java_gr_dorvomex_athonitetime_MyApplication_bar(JNIEnv *env, jobject thiz)
{
    (void) thiz;
    return (*env)->NewStringUTF(env, KEY);
}
