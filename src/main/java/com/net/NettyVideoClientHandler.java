/*
 * Sits at the end of a Netty pipeline that delivers byte arrays, and sorts those arrays into video
 * and audio queues. A packet whose fourth byte is 0x01, the end of a four-byte H.264 start code,
 * goes to Define.videoQueue; any other packet goes to Define.audeoQueue. An SPS packet is also
 * parsed by an Exp-Golomb bit reader that keeps its cursor in nStartBit, and the resulting
 * orientation is pushed to SdkMain.oriequeue. Connection state is signalled both through
 * connectQueue (true on open, false on error) and through the VideoSocketCallback.
 */
package com.net;

import android.util.Log;

import com.Interface.VideoSocketCallback;
import com.domain.Define;
import com.domain.WsVideoInfo;
import com.example.nopermisstionad_sdk.SdkMain;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.concurrent.LinkedTransferQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class NettyVideoClientHandler extends ChannelInboundHandlerAdapter {
	private static final String TAG = "NettyVideoClientHandler";
	/**
	 * Length of the start code. Only its last byte, at index 3, is checked, and index 4 then holds
	 * the NAL header byte.
	 */
	private static final int NAL_HEADER = 4;

	private VideoSocketCallback callback;
	private LinkedTransferQueue<Boolean> connectQueue;

	public NettyVideoClientHandler(VideoSocketCallback callback, LinkedTransferQueue<Boolean> connectQueue) {
		this.callback = callback;
		this.connectQueue = connectQueue;
	}

	public NettyVideoClientHandler() {
		super();
	}

	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {
		super.channelActive(ctx);
		Log.i(TAG, "Video Socket connect Open");
		connectQueue.offer(true);
		callback.VideoSocketOpen(ctx.channel().localAddress());
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		super.channelInactive(ctx);
		 Log.i(TAG,"Video Socket disconnect Close");
		callback.VideoSocketClose(ctx.channel().localAddress());
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		super.exceptionCaught(ctx, cause);
		connectQueue.offer(false);
		callback.VideoSocketError(ctx.channel().localAddress(), cause);
	}

	public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {

		// The cast requires an earlier handler to turn frames into byte[]; any other type throws
		// ClassCastException.
		byte[] temp = (byte[]) msg;
		// Packets shorter than four bytes fall to the audio branch.
		if (temp.length >= NAL_HEADER && temp[NAL_HEADER - 1] == 0x01) {
			int count = NettyVideoClientHandler.count.addAndGet(1);
			// 0x67 is a NAL header with nal_ref_idc 3 and nal_unit_type 7, an SPS, so its picture
			// size is read. Any other NAL type is only queued.
			if (temp.length > NAL_HEADER && temp[NAL_HEADER] == 0x67) {
				SdkMain.oriequeue.offer(new WsVideoInfo(0, 0, getSizeFromSps(temp)));
			}
			// count is static and is not reset here, so waitVideo is signalled once: on the third
			// video packet counted since the class was loaded, across all handlers.
			if (count == 3) {
				Define.waitVideo.offer(1);
			}
			Define.videoQueue.offer(temp);
		} else {
			Define.audeoQueue.offer(temp);
		}

	}

	/**
	 * Bit cursor shared by readUe, readSe and readBits. Each call continues where the previous one
	 * stopped, and h264_decode_seq_parameter_set resets it to 32 before parsing.
	 */
	private int nStartBit = 0;

	/**
	 * Reads an unsigned Exp-Golomb value: it counts leading zero bits, skips the terminating 1,
	 * then reads that many bits. For example, 00101 has two zeros followed by the bits 01, giving
	 * (1<<2)-1+1 = 3. Bits past nLen*8 read as 0.
	 */
	private int readUe(byte[] pBuff, int nLen) {

		int nZeroNum = 0;

		while (nStartBit < nLen * 8) {

			if ((pBuff[nStartBit / 8] & (0x80 >> (nStartBit % 8))) != 0) // &:按位与，%取余
			{
				break;
			}

			nZeroNum++;

			nStartBit++;

		}

		nStartBit++;

		// 计算结果

		int dwRet = 0;

		for (int i = 0; i < nZeroNum; i++) {

			dwRet <<= 1;

			if (nStartBit < nLen * 8 && (pBuff[nStartBit / 8] & (0x80 >> (nStartBit % 8))) != 0) {

				dwRet += 1;

			}

			nStartBit++;

		}

		return (1 << nZeroNum) - 1 + dwRet;

	}

	/**
	 * Maps the unsigned code to a signed one: odd values become positive and even values negative.
	 * So 1, 2, 3, 4 give 1, -1, 2, -2, and 0 stays 0.
	 */
	private int readSe(byte[] pBuff, int nLen) {

		int UeVal = readUe(pBuff, nLen);

		double k = UeVal;

		int nValue = (int) Math.ceil(k / 2);// ceil:返回大于或等于参数的最小整数,即对浮点数向上取整,

		if (UeVal % 2 == 0)

			nValue = -nValue;

		return nValue;

	}

	/**
	 * Reads n bits, most significant first. Bits past the end of the array count as 0, but the
	 * cursor still advances.
	 */
	private int readBits(int n, byte[] pBuff) {

		int nRet = 0;

		for (int i = 0; i < n; i++) {

			nRet <<= 1;

			if (nStartBit < pBuff.length * 8) {

				byte a = pBuff[nStartBit / 8];

				nRet += (a & (0x80 >> (nStartBit % 8))) != 0 ? 1 : 0;

			}

			nStartBit++;

		}

		return nRet;

	}

	/**
	 * Expects a 4-byte start code before the NAL header. Returns false for a non-SPS type or a
	 * cycle count outside 0..255, and size is written only on success.
	 */
	private boolean h264_decode_seq_parameter_set(byte[] buf, int nLen, int[] size) {

		// skip the 4-byte start code
		nStartBit = 32;

		int forbidden_zero_bit = readBits(1, buf);

		int nal_ref_idc = readBits(2, buf);

		int nal_unit_type = readBits(5, buf);

		// Type 7 is a sequence parameter set; for any other type the method returns false without
		// touching size.
		if (nal_unit_type == 7) {

			int profile_idc = readBits(8, buf);

			int constraint_set0_flag = readBits(1, buf);

			int constraint_set1_flag = readBits(1, buf);

			int constraint_set2_flag = readBits(1, buf);

			int constraint_set3_flag = readBits(1, buf);

			int reserved_zero_4bits = readBits(4, buf);

			int level_idc = readBits(8, buf);

			int seq_parameter_set_id = readUe(buf, nLen);

			// These high profiles carry chroma format and bit depth fields that must be consumed
			// before log2_max_frame_num, or every later field would be misread.
			if (profile_idc == 100 || profile_idc == 110 || profile_idc == 122 || profile_idc == 144) {

				int chroma_format_idc = readUe(buf, nLen);

				if (chroma_format_idc == 3) {

					int residual_colour_transform_flag = readBits(1, buf);

				}

				int bit_depth_luma_minus8 = readUe(buf, nLen);

				int bit_depth_chroma_minus8 = readUe(buf, nLen);

				int qpprime_y_zero_transform_bypass_flag = readBits(1, buf);

				int seq_scaling_matrix_present_flag = readBits(1, buf);

				int seq_scaling_list_present_flag[] = new int[8];

				if (seq_scaling_matrix_present_flag != 0) {

					for (int i = 0; i < 8; i++) {

						seq_scaling_list_present_flag[i] = readBits(1, buf);

						if (seq_scaling_list_present_flag[i] != 0) {

							// scaling_list(): deltas for 16 entries in the first six lists, 64 in
							// the others, until the next scale is 0.
							int lastScale = 8, nextScale = 8;

							for (int j = 0; j < (i < 6 ? 16 : 64) && nextScale != 0; j++) {

								// Each signed delta wraps modulo 256. For example, lastScale 8
								// with a delta of -8 gives 0, which ends the list.
								nextScale = (lastScale + readSe(buf, nLen) + 256) % 256;

								lastScale = nextScale == 0 ? lastScale : nextScale;

							}

						}

					}

				}

			}

			int log2_max_frame_num_minus4 = readUe(buf, nLen);

			int pic_order_cnt_type = readUe(buf, nLen);

			// Type 0 has one extra field and type 1 has the offset cycle below; other types have
			// neither.
			if (pic_order_cnt_type == 0)

				readUe(buf, nLen);// log2_max_pic_order_cn

			else if (pic_order_cnt_type == 1) {

				int delta_pic_order_always_zero_flag = readBits(1, buf);

				int offset_for_non_ref_pic = readSe(buf, nLen);

				int offset_for_top_to_bottom_field = readSe(buf, nLen);

				int num_ref_frames_in_pic_order_cnt_cycle = readUe(buf, nLen);

				if (num_ref_frames_in_pic_order_cnt_cycle < 0 || num_ref_frames_in_pic_order_cnt_cycle > 255)

					return false;

				int[] offset_for_ref_frame = new int[num_ref_frames_in_pic_order_cnt_cycle];

				for (int i = 0; i < num_ref_frames_in_pic_order_cnt_cycle; i++)

					offset_for_ref_frame[i] = readSe(buf, nLen);

			}

			// Only the width, height and frame_mbs_only fields are used; the other fields are read
			// just to advance the cursor.
			int num_ref_frames = readUe(buf, nLen);

			int gaps_in_frame_num_value_allowed_flag = readBits(1, buf);

			int pic_width_in_mbs_minus1 = readUe(buf, nLen);

			int pic_height_in_map_units_minus1 = readUe(buf, nLen);

			int frame_mbs_only_flag = readBits(1, buf);

			// Width is macroblocks times 16, e.g. pic_width_in_mbs_minus1 = 119 gives 1920. No
			// cropping is applied, so 68 map units of height give 1088; a map unit of an
			// interlaced stream (frame_mbs_only_flag 0) is two macroblocks high.
			size[0] = (pic_width_in_mbs_minus1 + 1) * 16;

			size[1] = (2 - frame_mbs_only_flag) * (pic_height_in_map_units_minus1 + 1) * 16;

			return true;

		} else
			return false;

	}

	/**
	 * Shared by every handler instance and incremented once per video packet.
	 */
	public static AtomicInteger count = new AtomicInteger(0);

	/**
	 * The decode result is not checked: if parsing fails, size stays {0, 0} and 2 is returned.
	 * 1920x1088 gives 1 because it is wider than high, and 720x1280 gives 2.
	 */
	public int getSizeFromSps(byte[] data) {
		int[] size = new int[2];
		h264_decode_seq_parameter_set(data, data.length, size);
		Log.d(TAG, "Sps=(" + size[0] + ", " + size[1] + ")");
		return size[0] > size[1] ? 1 : 2;
	}

}
