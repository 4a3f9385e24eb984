package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.domain.WsVideoInfo;
import com.example.nopermisstionad_sdk.LanJiangBaseActivity;
import com.example.nopermisstionad_sdk.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSurfaceView;

import stub.device.RemoteDeviceStandIn;

/**
 * A cloud desktop session (job J1): a host app's screen extends LanJiangBaseActivity and is pointed at the
 * remote device stand-in on 127.0.0.1. Run: mvn -q test -Dtest=CloudDesktopExample
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDesktopExample {

    /** The host app's screen; it only reports the layouts and orientations the SDK sets. */
    public static class HostActivity extends LanJiangBaseActivity {
        @Override
        public void setContentView(int layout) {
            System.out.println("layout shown: " + getResources().getResourceEntryName(layout));
            super.setContentView(layout);
        }

        @Override
        public void setRequestedOrientation(int orientation) {
            System.out.println("orientation: " + (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    ? "landscape" : orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? "portrait" : orientation));
            super.setRequestedOrientation(orientation);
        }
    }

    RemoteDeviceStandIn device;
    HostActivity activity;

    @Test
    public void cloudDesktopSession() throws Exception {
        byte[] stream = Files.readAllBytes(Paths.get("stubs/device/landscape.h264"));
        int nalUnits = RemoteDeviceStandIn.splitNalUnits(stream).size();
        device = new RemoteDeviceStandIn(stream, 0);
        System.out.println("device stand-in on 127.0.0.1:" + device.getPort() + ", streaming " + nalUnits + " NAL units");

        startSession();
        surfaceCreated();
        waitFor(() -> decoded() >= nalUnits);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VideoSurface")) {
            if (item.msg.startsWith("decodeByte")) {
                System.out.println("frame " + item.msg);
            }
        }

        ShadowActivity.IntentForResult touch = shadowOf(activity).getNextStartedActivityForResult();
        System.out.println("touch screen started: " + touch.intent.getAction() + " requestCode=" + touch.requestCode);
        Bundle extras = touch.intent.getExtras();
        for (String key : new TreeSet<>(extras.keySet())) {
            Object value = extras.get(key);
            System.out.println("  " + key + " = " + (value instanceof int[] ? Arrays.toString((int[]) value) : value));
        }

        System.out.println("device goes away");
        device.close();
        waitFor(() -> activity.isFinishing());
        System.out.println("video socket closed: activity finishing=" + activity.isFinishing()
                + ", process killed=" + ShadowProcess.wasKilled(Process.myPid()));
        endSession();
    }

    /** The host app's part: configure before onCreate; onCreate returns once video flows. */
    void startSession() {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class);
        activity = controller.get();
        activity.setCloudDesktopConfig("example.intent.action.HOME",
                new WsVideoInfo(7, "127.0.0.1:" + device.getPort(), 200));
        controller.create();
    }

    /** Robolectric makes no surfaces: play the window system for the video view. */
    void surfaceCreated() {
        SurfaceView view = activity.findViewById(R.id.sfv_video);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    void endSession() {
        SurfaceView view = activity.findViewById(R.id.sfv_video);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        activity.kill();
    }

    static long decoded() {
        return ShadowLog.getLogsForTag("VideoSurface").stream().filter(i -> i.msg.startsWith("decodeByte")).count();
    }

    /** Runs the main looper (where the orientation changes land) until the condition holds, 10 s at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
