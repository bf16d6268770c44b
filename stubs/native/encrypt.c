/*
 * Stand-in for the account library's native library "encrypt" (libencrypt.so), which is not
 * available. A plain stand-in: NativeTool.encrypt and decrypt hand the text back unchanged, so
 * the stored account is kept as plain text.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_ximalaya_ting_android_xmlyeducation_account_common_NativeTool_encrypt(JNIEnv *env, jclass clazz,
        jobject context, jstring str, jstring key) {
    return str;
}

JNIEXPORT jstring JNICALL
Java_com_ximalaya_ting_android_xmlyeducation_account_common_NativeTool_decrypt(JNIEnv *env, jclass clazz,
        jobject context, jstring str, jstring key) {
    return str;
}
