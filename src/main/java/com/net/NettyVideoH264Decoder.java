/*
 * Splits the stream into frames that begin with a 12-byte header. The body length is read by
 * Utils.byte4int_weixin at offset 8, and each body is returned without its header. The overriding
 * decode replaces the delimiter search, so it never consults the delimiter passed to the
 * superclass.
 */
package com.net;

import com.domain.Define;
import com.net.Utils.Utils;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;

public class NettyVideoH264Decoder extends DelimiterBasedFrameDecoder {
	private int headlen = 12;
	private int index = 8;
	private static int first = 0;

	public NettyVideoH264Decoder(ByteBuf delimiter) {
		super(Define.maxFrameLength, Define.stripDelimiter, Define.failFast, delimiter);

	}

	@Override
	protected Object decode(ChannelHandlerContext ctx, ByteBuf out) throws Exception {

		int datalen = out.readableBytes();

		if (datalen < headlen) {
			return null;
		}

		int byteSum = Utils.byte4int_weixin(out.readRetainedSlice(headlen), index);

		datalen -= headlen;

		/**
		 * 判断整个BUF报文的大小
		 */
		if (datalen < byteSum) {
			// Rewinds over the header so that it is read again once the whole body has arrived.
			out.readerIndex(out.readerIndex() - headlen);

			return null;
		} else {
			if (out.readableBytes() < byteSum) {
				return null;
			}

		}

		ByteBuf frame = out.readRetainedSlice(byteSum);
		return frame;

	}

}
