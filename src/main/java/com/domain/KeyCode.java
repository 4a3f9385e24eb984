/*
 * Serializes one touch sample into a flat binary record for the touch connection.
 */
package com.domain;

import java.nio.ByteBuffer;

/**
 * One touch record: the masked action, the acting pointer's id, the pointer count, then id, x and
 * y of each pointer (x and y in ten-thousandths of the window), all as 4-byte big-endian ints.
 */
public class KeyCode {
    private int action;
    private int pointerId;
    private int[] ids;
    private int[] xs;
    private int[] ys;

    public KeyCode(int action, int pointerId, int[] ids, int[] xs, int[] ys) {
        this.action = action;
        this.pointerId = pointerId;
        this.ids = ids;
        this.xs = xs;
        this.ys = ys;
    }

    public byte[] getByte() {
        // Three header ints plus three ints per pointer: two pointers give 12 + 24 = 36 bytes. xs
        // and ys must be at least as long as ids, or the loop indexes past their end.
        ByteBuffer buffer = ByteBuffer.allocate(12 + 12 * ids.length);
        buffer.putInt(action);
        buffer.putInt(pointerId);
        buffer.putInt(ids.length);
        for (int i = 0; i < ids.length; i++) {
            buffer.putInt(ids[i]);
            buffer.putInt(xs[i]);
            buffer.putInt(ys[i]);
        }
        // ByteBuffer is big-endian by default, and the backing array is filled exactly, so all of
        // it is returned.
        return buffer.array();
    }
}
