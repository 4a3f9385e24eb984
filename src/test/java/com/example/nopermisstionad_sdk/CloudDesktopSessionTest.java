/*
 * Robolectric tests of the cloud desktop session screen in LanJiangBaseActivity. They run against
 * a RemoteDeviceStandIn that serves a recorded H.264 stream, or against a port nobody listens on.
 * start clears the static queues in Define and SdkMain so earlier tests leave nothing behind,
 * configures the activity and then creates it. Progress is observed through VideoSurface decode
 * log lines, requested orientation, the started touch activity and isFinishing, polled by waitFor
 * while the main looper runs.
 */
package com.example.nopermisstionad_sdk;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.domain.Define;
import com.domain.WsVideoInfo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

import stub.device.RemoteDeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class CloudDesktopSessionTest {
    /**
     * A concrete subclass the tests can build; it adds nothing.
     */
    public static class Host extends LanJiangBaseActivity {
    }

    static Host start(int port) {
        Define.videoQueue.clear();
        Define.waitVideo.clear();
        SdkMain.oriequeue.clear();
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class);
        // Configured on the unstarted activity, so create already sees this address.
        controller.get().setCloudDesktopConfig("test.HOME", new WsVideoInfo(1, "127.0.0.1:" + port, 200));
        return controller.create().get();
    }

    @Test
    public void sessionDecodesVideoFollowsStreamOrientationStartsTouchScreenAndEndsOnClose() throws Exception {
        byte[] stream = Files.readAllBytes(Paths.get("stubs/device/landscape.h264"));
        // One decode log line is expected per NAL unit in the file.
        int frames = RemoteDeviceStandIn.splitNalUnits(stream).size();
        RemoteDeviceStandIn device = new RemoteDeviceStandIn(stream, 0);
        Host host = start(device.getPort());
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) host.findViewById(R.id.sfv_video)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            // The fake holder's callbacks are invoked by hand to make the surface appear.
            callback.surfaceCreated(holder);
        }
        // waitFor returns quietly on timeout, so the asserts that follow report what went wrong.
        waitFor(() -> decoded().size() == frames && host.getRequestedOrientation() == SCREEN_ORIENTATION_LANDSCAPE);
        assertEquals(frames, decoded().size());
        // Per H.264, NAL type 7 is a sequence parameter set; the log line itself serves as the
        // failure message.
        assertTrue(decoded().get(0), decoded().get(0).startsWith("decodeByte : nal=7 len=25"));
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, host.getRequestedOrientation());

        Intent touch = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals("android.intent.action.lanjiangtouch", touch.getAction());
        assertEquals("127.0.0.1", touch.getStringExtra("hostname"));
        assertEquals("" + device.getPort(), touch.getStringExtra("port"));
        assertEquals("test.HOME", touch.getStringExtra("homeActivity"));

        // Ending the device's stream should make the activity finish.
        device.close();
        waitFor(host::isFinishing);
        assertTrue(host.isFinishing());
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        host.kill();
    }

    @Test
    public void refusedConnectionFinishesTheActivity() throws Exception {
        // closedPort's port was bound and released, so the connection is refused and the activity
        // finishes inside create.
        Host host = start(closedPort());
        assertTrue(host.isFinishing());
        assertNull(host.findViewById(R.id.sfv_video));
        assertNull(shadowOf(host).getNextStartedActivityForResult());
    }

    @Test
    public void loadingScreenShowsFivePicturesProgressAndTogglesCloudAndExit() throws Exception {
        Host host = start(closedPort()); // no video: the loading screen stays
        HashSet<Integer> pictures = new HashSet<>();
        for (int id : new int[]{R.id.imageView, R.id.imageView12, R.id.imageView13, R.id.imageView14, R.id.imageView15}) {
            pictures.add(picture(host.findViewById(id)));
        }
        assertEquals(new HashSet<>(Arrays.asList(R.drawable.dtone, R.drawable.dttwo, R.drawable.dtthree,
                R.drawable.dtfour, R.drawable.dtfive)), pictures);
        // Three seconds of main looper time move the loading text to 50%.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("50%", ((TextView) host.findViewById(R.id.textview9)).getText().toString());

        ImageView cloud = host.findViewById(R.id.imageView2);
        ImageView cloudAside = host.findViewById(R.id.imageView10);
        ImageButton exit = host.findViewById(R.id.button);
        // Clicking the cloud hides it and the exit button, fades the exit background to alpha 0
        // and shows the cloud aside; clicking the aside undoes all of it.
        cloud.performClick();
        assertNull(cloud.getDrawable());
        assertNull(exit.getDrawable());
        assertEquals(0, exit.getBackground().getAlpha());
        assertEquals(R.mipmap.cloud, picture(cloudAside));
        exit.performClick(); // hidden: does not exit
        cloudAside.performClick();
        assertEquals(R.mipmap.cloud, picture(cloud));
        assertEquals(R.mipmap.exit, picture(exit));
        assertEquals(255, exit.getBackground().getAlpha());
        assertNull(cloudAside.getDrawable());
    }

    static int picture(ImageView view) {
        // Gives the resource id that a view's drawable was created from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static int closedPort() throws Exception {
        // Port 0 picks a free loopback port; the socket closes on leaving try, so nothing listens
        // there afterwards.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    static List<String> decoded() {
        return ShadowLog.getLogsForTag("VideoSurface").stream().map(i -> i.msg)
                .filter(m -> m.startsWith("decodeByte")).collect(Collectors.toList());
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 s, idling the main looper each round so posted UI
        // work runs.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
