/*
 * Holds process-wide static state shared between the decoding side and the activity's threads.
 */
package com.example.nopermisstionad_sdk;

import com.domain.WsVideoInfo;

import java.util.concurrent.LinkedTransferQueue;

public class SdkMain {
    /**
     * Orientation changes of the stream (from each SPS), read by ListenOrieThread.
     */
    public static final LinkedTransferQueue<WsVideoInfo> oriequeue = new LinkedTransferQueue<WsVideoInfo>();
}
