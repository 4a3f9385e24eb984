/*
 * Tests LanJinagTouchActivity, which relays touches to a remote device over TCP, using a loopback
 * ServerSocket as the device. Each record is a run of big-endian ints: action, action pointer
 * index, pointer count n, then n triples of pointer id, x and y. The x and y values are scaled to
 * 0..10000 of the window, and a record starting with -1 is a heartbeat. start writes the first-run
 * preference and launches the activity with its connection extras. end pauses the activity, which
 * closes the session, before closing the server.
 */
package com.example.nopermisstionad_sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.FloatTouchListener;
import com.domain.Define;
import com.domain.DisplaySize;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.io.DataInputStream;
import java.io.EOFException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LanJinagTouchActivityTest {
    private final ServerSocket server;
    private ActivityController<LanJinagTouchActivity> controller;

    public LanJinagTouchActivityTest() throws Exception {
        // JUnit makes a new instance per test, so each test gets its own free port; backlog 5
        // holds the connections a test opens.
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    }

    @After
    public void end() throws Exception {
        if (controller != null) controller.pause(); // onPause ends the session
        server.close();
    }

    /** The intent ThreadHandler.startAct sends, less closefloatId (the default ball), with first run set as given. */
    private LanJinagTouchActivity start(boolean first, int[] viewIds) {
        // commit writes synchronously, so the activity reads the value when it is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("newer", 0).edit().putBoolean("first", first).commit();
        Intent intent = new Intent("android.intent.action.lanjiangtouch")
                .putExtra("hostname", "127.0.0.1").putExtra("port", "" + server.getLocalPort())
                .putExtra("widthPixels", 1000).putExtra("heightPixels", 2000);
        if (viewIds != null) intent.putExtra("viewIds", viewIds);
        controller = Robolectric.buildActivity(LanJinagTouchActivity.class, intent).setup();
        return controller.get();
    }

    private DataInputStream accept() throws Exception {
        Socket s = server.accept();
        // A missing record fails after 5 s with a SocketTimeoutException instead of hanging the
        // test.
        s.setSoTimeout(5000);
        return new DataInputStream(s.getInputStream());
    }

    /** The next record the server reads, heartbeats skipped. */
    private static int[] next(DataInputStream in) throws Exception {
        while (true) {
            int[] head = {in.readInt(), in.readInt(), in.readInt()};
            // The third int is the pointer count, so two pointers make a 9-int record.
            int[] r = Arrays.copyOf(head, 3 + 3 * head[2]);
            for (int i = 3; i < r.length; i++) r[i] = in.readInt();
            if (r[0] != -1) return r;
        }
    }

    /** Pointers with ids 0, 1, ... at the given x, y pairs. */
    private static MotionEvent touch(int action, float... xy) {
        // An odd trailing value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            p[i] = new MotionEvent.PointerProperties();
            p[i].id = i;
            p[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
        }
        // Times, meta and button state, device, edge flags, source and flags are all 0, with x and
        // y precision 1.
        return MotionEvent.obtain(0, 0, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void clickBall(LanJinagTouchActivity a) {
        for (View v : ((ShadowWindowManagerImpl) shadowOf(a.getWindowManager())).getViews()) {
            // The floating ball is taken to be an ImageView added to the window manager with the
            // activity as its context.
            if (v instanceof ImageView && v.getContext() == a) v.performClick();
        }
    }

    @Test
    public void twoFingerTouchReachesServerAndDownloadEndsSession() throws Exception {
        LanJinagTouchActivity a = start(false, null);
        DataInputStream in = accept();
        // The first thing sent on connect is a heartbeat -1, 0, 0.
        assertArrayEquals(new int[]{-1, 0, 0}, new int[]{in.readInt(), in.readInt(), in.readInt()});
        int w = LanJinagTouchActivity.window_width.get(), h = LanJinagTouchActivity.window_height.get();
        assertTrue(w > 0 && w != 1000);

        // A second finger goes down: pointer index 1 is shifted into the action's index bits, with
        // both pointers present.
        a.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 200, 150, 300));
        // Each coordinate is scaled to the measured window: with w = 480, x 100 becomes 100 *
        // 10000 / 480 = 2083 after integer division.
        assertArrayEquals(new int[]{5, 1, 2, 0, 1000000 / w, 2000000 / h, 1, 1500000 / w, 3000000 / h}, next(in));

        clickBall(a);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Back only closes the dialog; the ball then opens it again.
        dialog.findViewById(R.id.btn_back).performClick();
        assertFalse(dialog.isShowing());
        clickBall(a);
        dialog.findViewById(R.id.btn_download).performClick();
        assertEquals(1, shadowOf(a).getResultCode());
        // Download sets result code 1 and finishes, closing the socket, so the next read hits end
        // of stream.
        assertTrue(a.isFinishing());
        try {
            next(in);
            fail("connection still open");
        } catch (EOFException expected) {
        }
    }

    @Test
    public void touchIsSentWithoutWaitingForTheWrite() throws Exception {
        LanJinagTouchActivity a = start(false, null);
        accept().readInt(); // the heartbeat: the touch screen's own connection is open
        NioEventLoopGroup group = new NioEventLoopGroup(1);
        // a connection whose writes go out only after 3 s, as on a stalled network
        Channel slow = new Bootstrap().group(group).channel(NioSocketChannel.class).handler(new ChannelOutboundHandlerAdapter() {
            @Override
            public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) {
                // Every write is held for 3 s before it goes out.
                ctx.executor().schedule(() -> ctx.writeAndFlush(msg, promise), 3, TimeUnit.SECONDS);
            }
        }).connect(server.getLocalSocketAddress()).sync().channel();
        // The slow channel's context replaces the activity's own connection for touch output.
        a.TouchSocketOpen(slow.pipeline().firstContext());
        long start = System.nanoTime();
        a.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        // Dispatch returned in under 2 s though the write takes 3 s, so it does not wait for the
        // write.
        assertTrue(System.nanoTime() - start < 2_000_000_000L);
        // The record comes in on the slow channel's connection after its delay, inside the 5 s
        // read timeout.
        assertEquals(MotionEvent.ACTION_DOWN, next(accept())[0]);
        group.shutdownGracefully();
    }

    @Test
    public void firstRunShowsIntroAndRelaysOnlyAfterItsButton() throws Exception {
        LanJinagTouchActivity a = start(true, null);
        DataInputStream in = accept();
        assertNotNull(a.findViewById(R.id.yinru));
        // Sent while the intro shows; since the next record read is the UP, this DOWN was not
        // relayed.
        a.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        a.findViewById(R.id.btn_know).performClick();
        assertFalse(a.getSharedPreferences("newer", 0).getBoolean("first", true));
        assertNotNull(a.findViewById(R.id.key_content_view));
        a.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));
        assertEquals(MotionEvent.ACTION_UP, next(in)[0]);
    }

    @Test
    public void scalesToMeasuredWindowElseToScreenLessNavigationBar() {
        FloatTouchListener l = new FloatTouchListener(RuntimeEnvironment.getApplication(), new DisplaySize(1000, 2100, 100));
        MotionEvent e = touch(MotionEvent.ACTION_MOVE, 250, 500);
        // With no measured window, scaling uses 1000 by 2100 less 100 = 2000, so (250, 500)
        // becomes (2500, 2500).
        LanJinagTouchActivity.window_width.set(0);
        LanJinagTouchActivity.window_height.set(0);
        assertArrayEquals(ByteBuffer.allocate(24).putInt(2).putInt(0).putInt(1).putInt(0).putInt(2500).putInt(2500).array(),
                l.onTouch(e).getByte());
        // With the window measured as 500 by 4000, the same point becomes 250 * 10000 / 500 = 5000
        // and 500 * 10000 / 4000 = 1250.
        LanJinagTouchActivity.window_width.set(500);
        LanJinagTouchActivity.window_height.set(4000);
        assertArrayEquals(ByteBuffer.allocate(24).putInt(2).putInt(0).putInt(1).putInt(0).putInt(5000).putInt(1250).array(),
                l.onTouch(e).getByte());
    }

    /** Title and time views swapped by the host's ids: the title text lands in tv_time. */
    private String titleViewText(int[] viewIds) {
        LanJinagTouchActivity a = start(false, viewIds);
        clickBall(a);
        String text = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString();
        // Pausing ends this session so the next start in the same test begins clean; end pauses
        // only the last controller.
        controller.pause();
        return text;
    }

    @Test
    public void dialogTakesHostViewIdsOnlyWhenAllEightAreGiven() {
        int[] ids = {R.layout.float_message1, R.id.tv_update, R.id.tv_download, R.id.tv_title, R.id.tv_time,
                R.id.btn_exit, R.id.btn_download, R.id.btn_back};
        // With all eight ids the swap applies and tv_title shows Define.ZERO; with seven the
        // defaults are used and it shows Define.NAME.
        assertEquals(Define.ZERO, titleViewText(ids));
        assertEquals(Define.NAME, titleViewText(Arrays.copyOf(ids, 7)));
    }
}
