/*
 * Hears how many body bytes have been written so far, out of contentLength.
 */
package com.zallario.apk;

/**
 * Progress of a request body as it is written.
 */
public interface ProgressListener {
    void onProgress(long currentBytes, long contentLength, boolean done);
}
