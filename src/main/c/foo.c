/*
 * Native key library (libfoo). MyApplication.bar() returns one string that initCryptography
 * splits: 32 hex chars of IV, the 34-char password, then the hex salt. The value matches the
 * protected columns of src/main/sql/eortologion.sql; tools/EncryptSamples.java writes both.
 */
#include <jni.h>

static const char KEY[] = "88823997A5EA903307D8E2E506AF55A6BFpGtMhsdj42AkpGqt2Q8EeJN2tbE47UExDF60EC777D94FD35";

JNIEXPORT jstring JNICALL Java_gr_dorvomex_athonitetime_MyApplication_bar(JNIEnv *env, jobject thiz)
{
    (void) thiz;
    return (*env)->NewStringUTF(env, KEY);
}
