/*
 * Applies the same 12-byte-header framing as NettyVideoH264Decoder, but as a ByteToMessageDecoder
 * that adds each body slice to the output list.
 */
package com.net;

import com.net.Utils.Utils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

public class NettyVideoH264Decoder1 extends ByteToMessageDecoder {

	private final int headlen = 12;
	private final int index = 8;
	private final int delimlen = 8;
	private final int bodyformat = 4;
	private boolean headFlag = true;
	private int bodylen;
	private ByteBuf bodysum = Unpooled.buffer();

	protected NettyVideoH264Decoder1() {
	}

	@Override
	protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
		int len = in.readableBytes();

		// Fewer than 12 readable bytes produce nothing, and ByteToMessageDecoder calls decode
		// again when more data arrives.
		if (len >= headlen) {
			int bodyLength = Utils.byte4int_weixin(in.readRetainedSlice(headlen), index);
			len -= headlen;
			if (len < bodyLength) {
				// For example, a header announcing 1000 bytes with only 500 body bytes readable
				// rewinds the reader by 12 and emits nothing, so the header is read again next
				// time.
				in.readerIndex(in.readerIndex() - headlen);
			} else {
				out.add(in.readRetainedSlice(bodyLength));
			}
		}
	}

	int record = 0;

	protected Object decodeFrame(ChannelHandlerContext ctx, ByteBuf out) throws Exception {
		int len = out.readableBytes();

		if (len >= headlen) {
			int byteSum = Utils.byte4int_weixin(out.readRetainedSlice(headlen), index);
			len -= headlen;
			if (len < byteSum) {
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

		return null;
	}
}
