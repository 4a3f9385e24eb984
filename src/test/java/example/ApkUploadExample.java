package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evnefen.R;
import com.zallario.apk.QueryApkActivity;
import com.zallario.apk.UploadApkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;

import stub.upload.UploadApiStandIn;

/**
 * The APK chooser and upload queue end to end: APKs built with aapt in Downloads, the chooser, the upload
 * screen against the upload API stand-in. Run: mvn -q test -Dtest=ApkUploadExample
 */
@RunWith(RobolectricTestRunner.class)
public class ApkUploadExample {

    /** Builds an APK of the given package and label with aapt (Debian's aapt and framework-res). */
    static File buildApk(File dir, String pkg, String label) throws Exception {
        // A new temporary folder per call keeps each build's manifest apart.
        File work = Files.createTempDirectory("aapt").toFile();
        File manifest = new File(work, "AndroidManifest.xml");
        try (FileWriter w = new FileWriter(manifest)) {
            // The label becomes the name that the chooser shows with ".apk" added.
            w.write("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pkg
                    + "\"><uses-sdk android:minSdkVersion=\"21\"/><application android:label=\"" + label + "\"/></manifest>");
        }
        File apk = new File(dir, pkg + ".apk");
        // -f overwrites an APK left from an earlier run, and inheritIO puts aapt's own messages in
        // the test output.
        Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        return apk;
    }

    /**
     * Up to 500 rounds of 50 ms of looper time and 20 ms of real sleep, about 35 s of wall time at
     * most. It does not report a timeout, so later output simply shows the state it stopped at.
     */
    static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        File installedApk = buildApk(downloads, "com.demo.installed", "Installed Demo");
        buildApk(downloads, "com.demo.fresh", "Fresh Demo");
        System.out.println("Downloads: " + java.util.Arrays.toString(downloads.list()));

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.demo.installed";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        installed.applicationInfo.nonLocalizedLabel = "Installed Demo";
        installed.applicationInfo.sourceDir = installedApk.getPath();
        // Registered with the same sourceDir as the built file, so the chooser finds it in the
        // installed list.
        shadowOf(app.getPackageManager()).installPackage(installed);
        // Granted before the chooser opens, so it reads Downloads without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        UploadApiStandIn api = new UploadApiStandIn(Files.createTempDirectory("upload-api").toFile()).start();
        System.out.println("upload stand-in at " + api.getUrl());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        QueryApkActivity.open(host, "device-token", api.getUrl(), 7);
        Intent intent = shadowOf(host).getNextStartedActivity();
        final QueryApkActivity query = Robolectric.buildActivity(QueryApkActivity.class, intent).setup().get();
        // The not-installed count starts at 0, so any change means the Downloads scan has
        // finished; if it finds nothing, the wait runs to its limit.
        idleUntil(() -> !text(query, R.id.tv_uninstall_apk_size).equals("未安装(0)"));
        System.out.println(text(query, R.id.tv_install_apk_size) + " " + names(query, R.id.rlv_install_app_list));
        System.out.println(text(query, R.id.tv_uninstall_apk_size) + " " + names(query, R.id.rlv_uninstall_app_list));

        // Rows are matched by label plus ".apk", as built above.
        click(query, R.id.rlv_install_app_list, "Installed Demo.apk");
        click(query, R.id.rlv_uninstall_app_list, "Fresh Demo.apk");
        System.out.println(text(query, R.id.tv_checked_apk_size));
        // The upload tap starts the upload screen and fills the static list it reads.
        query.findViewById(R.id.tv_upload).performClick();

        // Built from the intent the chooser started, so the API URL and device extras are the ones
        // the chooser passed on.
        final UploadApkActivity upload = Robolectric.buildActivity(UploadApkActivity.class,
                shadowOf(query).getNextStartedActivity()).setup().get();
        System.out.println(text(upload, R.id.tv_upload_apk_size) + " " + names(upload, R.id.rlv_install_app_list));
        // Two history entries mean both uploads have finished, whether they succeeded or failed.
        idleUntil(() -> text(upload, R.id.tv_record_size).equals("上传历史(2)"));
        System.out.println(text(upload, R.id.tv_upload_apk_size) + ", " + text(upload, R.id.tv_record_size));
        // The upload screen shows its history in the list with this id.
        RecyclerView history = upload.findViewById(R.id.rlv_uninstall_app_list);
        for (int i = 0; i < history.getChildCount(); i++) {
            View row = history.getChildAt(i);
            System.out.println("  row: " + ((TextView) row.findViewById(R.id.tv_apk_name)).getText()
                    + " " + ((TextView) row.findViewById(R.id.tv_apk_size)).getText()
                    + " " + ((TextView) row.findViewById(R.id.tv_upload_status)).getText());
        }
        // The saved history is the JSON text kept under "record", which is empty when nothing was
        // stored.
        System.out.println("saved history: " + app.getSharedPreferences("upload_apk_record", 0).getString("record", ""));
        api.stop();
    }

    /**
     * Lists the names of the rows the RecyclerView has laid out, in order.
     */
    static String names(Activity a, int listId) {
        RecyclerView list = a.findViewById(listId);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            sb.append(i == 0 ? "" : ", ").append(((TextView) list.getChildAt(i).findViewById(R.id.tv_apk_name)).getText());
        }
        return "[" + sb + "]";
    }

    /**
     * Clicks the first laid-out row with this name, and throws if none matches.
     */
    static void click(Activity a, int listId, String name) {
        RecyclerView list = a.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (((TextView) item.findViewById(R.id.tv_apk_name)).getText().toString().equals(name)) {
                item.performClick();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }
}
