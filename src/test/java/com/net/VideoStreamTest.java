/*
 * Tests two steps of the video connection: cutting length-prefixed frames out of any packet
 * boundaries, and turning a stream's first NAL unit into a screen status. frame() builds the wire
 * form the decoder is fed. screenStatusOf() empties SdkMain.oriequeue, runs one unit through the
 * client handler and reads the result back from that queue.
 */
package com.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.domain.Define;
import com.example.nopermisstionad_sdk.SdkMain;

import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.bytes.ByteArrayDecoder;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.device.RemoteDeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class VideoStreamTest {

    static byte[] frame(byte[] body) {
        // Each frame has twelve header bytes, eight 0xFF bytes then a four-byte big-endian body
        // length, before the body; for a, which is 6 bytes, the frame is 18 bytes long.
        ByteBuffer b = ByteBuffer.allocate(12 + body.length);
        b.put(new byte[]{-1, -1, -1, -1, -1, -1, -1, -1}).putInt(body.length).put(body);
        return b.array();
    }

    @Test
    public void framesAreCutWhenPacketsJoinOrSplit() {
        // The first handler is expected to cut whole frames, and ByteArrayDecoder turns each one
        // into the byte[] that readInbound returns.
        EmbeddedChannel channel = new EmbeddedChannel(new NettyVideoH264Decoder1(), new ByteArrayDecoder());
        byte[] a = {0, 0, 0, 1, 0x67, 1}, b = {0, 0, 0, 1, 0x68}, c = {0, 0, 0, 1, 0x65, 2, 3, 4};
        channel.writeInbound(Unpooled.wrappedBuffer(frame(a), frame(b))); // two frames in one packet
        assertArrayEquals(a, channel.readInbound());
        assertArrayEquals(b, channel.readInbound());

        byte[] split = frame(c);
        // c's frame is 20 bytes long: the first piece stops inside the 12-byte header and the
        // second ends three bytes into the body, so nothing may come out until the last five bytes
        // arrive.
        channel.writeInbound(Unpooled.wrappedBuffer(Arrays.copyOfRange(split, 0, 10)));
        channel.writeInbound(Unpooled.wrappedBuffer(Arrays.copyOfRange(split, 10, 15)));
        assertNull(channel.readInbound());
        channel.writeInbound(Unpooled.wrappedBuffer(Arrays.copyOfRange(split, 15, split.length)));
        assertArrayEquals(c, channel.readInbound());
        assertNull(channel.readInbound());
    }

    @Test
    public void spsSizeGivesTheScreenStatus() throws Exception {
        assertEquals(2, screenStatusOf("portrait"));  // 144x256
        assertEquals(1, screenStatusOf("landscape")); // 256x144
        // Emptied so that anything these two reads may have queued does not reach later tests.
        Define.videoQueue.clear();
    }

    static int screenStatusOf(String stream) throws Exception {
        // The stream's first NAL unit is taken as the SPS whose size decides the status.
        byte[] sps = RemoteDeviceStandIn.splitNalUnits(Files.readAllBytes(Paths.get("stubs/device/" + stream + ".h264"))).get(0);
        // Emptied so the poll below can only see what this read produced.
        SdkMain.oriequeue.clear();
        new NettyVideoClientHandler(null, null).channelRead(null, sps);
        return SdkMain.oriequeue.poll().getScreenStatus();
    }
}
