/*
 * Stand-in for the native licence library libcontextjni-lib.so, which the first commit loads but
 * does not hold. The real library verifies the app; this stand-in always refuses.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL
Java_com_obbetia_icast_phone_jni_JNIContext_checkAPP(JNIEnv *env, jclass clazz, jobject context) {
    (void) env;
    (void) clazz;
    (void) context;
    return JNI_FALSE;
}
