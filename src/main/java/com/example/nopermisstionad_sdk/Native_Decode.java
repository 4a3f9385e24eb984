/*
 * Declares a native routine that decodes a byte array onto a Surface, loading native-lib at class
 * initialization.
 */
package com.example.nopermisstionad_sdk;

import android.view.Surface;

public class Native_Decode {

    // 本地方法：解码byte数组并输出到Surface
    public static native String decodeByte(byte[] pixelsBuffer , int width, Surface surface);

    // 加载本地库
    static {
        System.loadLibrary("native-lib");
    }
}
