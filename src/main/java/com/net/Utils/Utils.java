/*
 * Reads one int from a header slice and releases the slice, so each caller's retained slice is
 * freed exactly once.
 */
package com.net.Utils;

import io.netty.buffer.ByteBuf;

public class Utils {

	/**
	 * Reads the 4-byte big-endian int at index, then releases buf. Callers hand over a retained
	 * slice of the frame header.
	 */
	public static int byte4int_weixin(ByteBuf buf, int index) {
		int value = buf.getInt(index);
		buf.release();
		return value;
	}
}
