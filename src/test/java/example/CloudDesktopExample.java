package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.domain.WsVideoInfo;
import com.example.nopermisstionad_sdk.LanJiangBaseActivity;
import com.example.nopermisstionad_sdk.LanJinagTouchActivity;
import com.example.nopermisstionad_sdk.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stub.device.RemoteDeviceStandIn;

/**
 * A cloud desktop session: a host app's screen extends LanJiangBaseActivity and is pointed at the
 * remote device stand-in on 127.0.0.1. Run: mvn -q test -Dtest=CloudDesktopExample
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDesktopExample {

    /** The host app's screen; it only reports the layouts and orientations the SDK sets. */
    public static class HostActivity extends LanJiangBaseActivity {
        @Override
        public void setContentView(int layout) {
            System.out.println("layout shown: " + getResources().getResourceEntryName(layout));
            // The super calls keep the SDK's own handling; the overrides only add the printout.
            super.setContentView(layout);
        }

        @Override
        public void setRequestedOrientation(int orientation) {
            System.out.println("orientation: " + (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    ? "landscape" : orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? "portrait" : orientation));
            super.setRequestedOrientation(orientation);
        }
    }

    /**
     * Set at the start of cloudDesktopSession and used by touchScreen to read the touch lines the
     * device receives.
     */
    RemoteDeviceStandIn device;
    /**
     * Set by startSession and read by every later step.
     */
    HostActivity activity;

    @Test
    public void cloudDesktopSession() throws Exception {
        byte[] stream = Files.readAllBytes(Paths.get("stubs/device/landscape.h264"));
        // The number of NAL units is the number of decodes the wait below expects.
        int nalUnits = RemoteDeviceStandIn.splitNalUnits(stream).size();
        device = new RemoteDeviceStandIn(stream, 0);
        System.out.println("device stand-in on 127.0.0.1:" + device.getPort() + ", streaming " + nalUnits + " NAL units");

        startSession();
        surfaceCreated();
        // decoded() counts one log line per decoded unit, so this waits until the whole stream has
        // gone through.
        waitFor(() -> decoded() >= nalUnits);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VideoSurface")) {
            if (item.msg.startsWith("decodeByte")) {
                System.out.println("frame " + item.msg);
            }
        }

        // The session starts the touch screen for a result; the shadow records that start instead
        // of running it.
        ShadowActivity.IntentForResult touch = shadowOf(activity).getNextStartedActivityForResult();
        System.out.println("touch screen started: " + touch.intent.getAction() + " requestCode=" + touch.requestCode);
        Bundle extras = touch.intent.getExtras();
        // Keys are sorted so the output is stable, and int[] values are printed as their contents.
        for (String key : new TreeSet<>(extras.keySet())) {
            Object value = extras.get(key);
            System.out.println("  " + key + " = " + (value instanceof int[] ? Arrays.toString((int[]) value) : value));
        }

        touchScreen(touch.intent);

        System.out.println("device goes away");
        device.close();
        // Closing the device ends the video connection, and the host activity is expected to
        // finish in response.
        waitFor(() -> activity.isFinishing());
        System.out.println("video socket closed: activity finishing=" + activity.isFinishing()
                + ", process killed=" + ShadowProcess.wasKilled(Process.myPid()));
        endSession();
    }

    /**
     * The touch screen, built from the intent the session started. First run shows the intro;
     * after its button every touch goes to the device over the touch screen's own connection.
     */
    void touchScreen(Intent intent) throws Exception {
        // Built from the intent the session started, so it gets the same extras that were printed
        // above.
        LanJinagTouchActivity touch = Robolectric.buildActivity(LanJinagTouchActivity.class, intent).setup().get();
        System.out.println("touch screen: intro shown=" + (touch.findViewById(R.id.yinru) != null));
        touch.findViewById(R.id.btn_know).performClick();
        System.out.println("intro's button: first=" + touch.getSharedPreferences("newer", 0).getBoolean("first", true)
                + ", touch layout shown=" + (touch.findViewById(R.id.key_content_view) != null)
                + ", window " + LanJinagTouchActivity.window_width + "x" + LanJinagTouchActivity.window_height);
        device.getTouchLines().poll(5, TimeUnit.SECONDS); // the heartbeat: the touch connection is up

        System.out.println("two-finger pinch on the touch screen");
        // Marks pointer index 1 in the action bits for the second finger's down and up.
        int pointer1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 80, 200));
        // The fingers start 160 px apart and move to 240 px apart, which is a spread.
        touch.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | pointer1, 80, 200, 240, 200));
        touch.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 40, 200, 280, 200));
        touch.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | pointer1, 40, 200, 280, 200));
        touch.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, 40, 200));
        // Counts five records, one per dispatched event, skipping heartbeats; a poll that times
        // out also counts, so the loop ends after at most five empty waits.
        for (int i = 0; i < 5; ) { // the device prints each record it reads
            String line = device.getTouchLines().poll(5, TimeUnit.SECONDS);
            if (line == null || !line.equals("heartbeat")) {
                i++;
            }
        }

        View ball = null;
        // The ball is taken to be an ImageView added to the window manager by the touch screen; if
        // several match, the last one wins.
        for (View v : ((ShadowWindowManagerImpl) shadowOf(touch.getWindowManager())).getViews()) {
            if (v instanceof ImageView && v.getContext() == touch) {
                ball = v;
            }
        }
        tap(ball);
        // The tap is expected to open a dialog, and the shadow hands back the latest one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("ball tapped: dialog showing=" + dialog.isShowing() + ", title="
                + ((TextView) dialog.findViewById(R.id.tv_title)).getText() + ", "
                + ((TextView) dialog.findViewById(R.id.tv_time)).getText());
        dialog.findViewById(R.id.btn_back).performClick();
        System.out.println("back: dialog showing=" + dialog.isShowing());
        // The dialog was closed by its back button, so the ball is tapped again before the
        // download button is clicked.
        tap(ball);
        dialog.findViewById(R.id.btn_download).performClick();
        System.out.println("download: touch screen result=" + shadowOf(touch).getResultCode()
                + ", finishing=" + touch.isFinishing());
        Thread.sleep(300);
    }

    /** A finger down and up on the ball's own window. */
    static void tap(View ball) {
        ball.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 10, 10));
        ball.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, 10, 10));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fingers 0, 1, ... at the given x, y pairs (pixels). */
    static MotionEvent fingers(int action, float... xy) {
        // An odd trailing value is dropped; four values give two pointers.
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
        long now = SystemClock.uptimeMillis();
        // The trailing arguments of obtain are metaState, buttonState, xPrecision, yPrecision,
        // deviceId, edgeFlags, source and flags; both precisions are 1 and the rest are 0.
        return MotionEvent.obtain(now, now, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The host app's part: configure before onCreate; onCreate returns once video flows. */
    void startSession() {
        // Only built, not created, so the config below is in place before onCreate reads it.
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
        // Every registered callback is told, just as the window system would tell them.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /**
     * Reverses surfaceCreated, telling the same callbacks the surface is gone, and only then kills
     * the activity.
     */
    void endSession() {
        SurfaceView view = activity.findViewById(R.id.sfv_video);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        activity.kill();
    }

    /**
     * Counts every decodeByte line logged under the VideoSurface tag since the test began.
     */
    static long decoded() {
        return ShadowLog.getLogsForTag("VideoSurface").stream().filter(i -> i.msg.startsWith("decodeByte")).count();
    }

    /** Runs the main looper (where the orientation changes land) until the condition holds, 10 s at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds with a 50 ms sleep each; the final idle runs anything posted after the
        // last check.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
