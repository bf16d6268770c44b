/*
 * Stand-in for the encrypt service's native library "encryptxm" (libencryptxm.so), which is not
 * available. A plain stand-in with no decoder: loading succeeds so start-up runs, and both decrypt
 * calls throw, so EncryptUtil answers an empty array and null.
 */
#include <jni.h>

static void no_decoder(JNIEnv *env) {
    jclass exception = (*env)->FindClass(env, "java/lang/Exception");
    (*env)->ThrowNew(env, exception, "no decoder in the stand-in library");
}

JNIEXPORT jstring JNICALL
Java_com_ximalaya_ting_android_encryptservice_EncryptUtil_decryptRc4ByPublicKey(JNIEnv *env, jobject self,
        jobject context, jstring encKey) {
    no_decoder(env);
    return NULL;
}

JNIEXPORT jbyteArray JNICALL
Java_com_ximalaya_ting_android_encryptservice_EncryptUtil_decryptByPublicKey2(JNIEnv *env, jobject self,
        jobject context, jbyteArray raw) {
    no_decoder(env);
    return NULL;
}
