/*
 * Stand-in for native-lib, the native H.264 decoder/renderer behind
 * com.example.nopermisstionad_sdk.Native_Decode. It decodes and renders nothing: decodeByte
 * reads the frame's NAL unit type (the byte after its 00 00 01 / 00 00 00 01 start code) and
 * returns a short text with that type, the frame's length and the width it was given.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jstring JNICALL
Java_com_example_nopermisstionad_1sdk_Native_1Decode_decodeByte(JNIEnv *env, jclass clazz,
                                                                jbyteArray pixelsBuffer,
                                                                jint width, jobject surface)
{
    char text[96];
    jsize len = (*env)->GetArrayLength(env, pixelsBuffer);
    jbyte head[5] = {0, 0, 0, 0, 0};
    jsize n = len < 5 ? len : 5;
    int type = -1;

    (*env)->GetByteArrayRegion(env, pixelsBuffer, 0, n, head);
    if (n >= 4 && head[0] == 0 && head[1] == 0 && head[2] == 1) {
        type = head[3] & 0x1f;
    } else if (n >= 5 && head[0] == 0 && head[1] == 0 && head[2] == 0 && head[3] == 1) {
        type = head[4] & 0x1f;
    }
    snprintf(text, sizeof text, "nal=%d len=%d width=%d surface=%s",
             type, (int) len, (int) width, surface == NULL ? "none" : "set");
    return (*env)->NewStringUTF(env, text);
}
