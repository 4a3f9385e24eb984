package com.zallario.apk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnefen.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.upload.UploadApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class ApkScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by the chooser scan and apk(), which writes every test APK here.
     */
    private final File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    private UploadApiStandIn api;
    private String apiUrl;

    @Before
    public void setUp() throws Exception {
        // Static state survives between tests, so one test's picks and scanned lists are cleared
        // before the next starts.
        UploadApkActivity.mUploadApkList.clear();
        for (String name : new String[]{"unInstallApkInfos", "mPreLoadApkInfos"}) {
            Field f = QueryApkActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        // The folder may not exist yet, and apk() writes into it.
        downloads.mkdirs();
        // Each test gets its own store directory, so files uploaded by another test never show up
        // here; tearDown stops the server.
        api = new UploadApiStandIn(Files.createTempDirectory("api").toFile()).start();
        apiUrl = api.getUrl();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void chooserListsUserAppsAndNotInstalledDownloadsAndHandsCheckedOnesOn() throws Exception {
        // This APK also sits in Downloads, but because it is registered as installed below, it
        // must appear only in the installed list.
        File installed = apk("com.t.inst", "Inst");
        apk("com.t.fresh", "Fresh");
        // A file with an .apk name that is not a zip archive; the chooser is expected to skip it.
        Files.write(new File(downloads, "broken.apk").toPath(), "not a zip".getBytes());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.t.inst";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.t.inst";
        info.applicationInfo.nonLocalizedLabel = "Inst";
        info.applicationInfo.sourceDir = installed.getPath();
        // sourceDir points at the built file, so the chooser lists this package under its label
        // plus ".apk".
        shadowOf(app.getPackageManager()).installPackage(info);
        // Granted up front so the chooser scans Downloads without asking; the denial test leaves
        // them ungranted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        QueryApkActivity q = openChooser();
        // The count arrives later than the screen, so it is polled until it shows one
        // not-installed APK.
        waitFor(() -> text(q, R.id.tv_uninstall_apk_size).equals("未安装(1)"));
        assertTrue(names(q, R.id.rlv_install_app_list).contains("Inst.apk"));
        // the installed package's APK is left out, the unreadable archive skipped
        assertEquals("[Fresh.apk]", names(q, R.id.rlv_uninstall_app_list));
        assertEquals(View.GONE, q.findViewById(R.id.ll_no_unintall_apk_hint).getVisibility());

        click(q, R.id.rlv_install_app_list, "Inst.apk");
        click(q, R.id.rlv_uninstall_app_list, "Fresh.apk");
        // One pick from each list gives two checked apps.
        assertEquals("已选2个应用", text(q, R.id.tv_checked_apk_size));
        q.findViewById(R.id.tv_upload).performClick();
        Intent next = shadowOf(q).getNextStartedActivity();
        assertEquals(UploadApkActivity.class.getName(), next.getComponent().getClassName());
        // The API URL given to QueryApkActivity.open is passed through to the upload screen.
        assertEquals(api.getUrl(), next.getStringExtra("apiUrl"));
        assertEquals("Inst.apk", UploadApkActivity.mUploadApkList.get(0).name);
        // The second item came from the Downloads scan, so its path lies beside the installed
        // APK's file.
        assertEquals(installed.getParent(), new File(UploadApkActivity.mUploadApkList.get(1).localPath).getParent());
        assertEquals(2, UploadApkActivity.mUploadApkList.size());

        // the handed-on items are unchecked: a tap selects them again
        idle(100);
        click(q, R.id.rlv_install_app_list, "Inst.apk");
        click(q, R.id.rlv_uninstall_app_list, "Fresh.apk");
        assertEquals("已选2个应用", text(q, R.id.tv_checked_apk_size));
    }

    @Test
    public void deniedPermissionShowsItsHintOnceAndNoDownloads() throws Exception {
        apk("com.t.fresh", "Fresh");
        QueryApkActivity q = openChooser();
        // Nothing was granted, so the chooser asks; the wait ends once the request has been made.
        waitFor(() -> shadowOf(q).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(q).getLastRequestedPermission();
        // Both requested permissions are answered as denied.
        q.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("权限授权被拒绝", ShadowToast.getTextOfLatestToast());
        // Exactly one toast, so the denial is not reported twice.
        assertEquals(1, ShadowToast.shownToastCount());
        // Without the permission, no Downloads APK is counted.
        assertEquals("未安装(0)", text(q, R.id.tv_uninstall_apk_size));
    }

    @Test
    public void uploadScreenUploadsTheCopyAndRecordsSuccess() throws Exception {
        File apk = apk("com.t.fresh", "Fresh");
        ApkInfo item = item("Fresh.apk", "com.t.fresh", apk);
        UploadApkActivity u = openUpload(item);
        // Before the upload finishes, the queue holds the one item.
        assertEquals("正在上传(1)", text(u, R.id.tv_upload_apk_size));
        waitFor(() -> text(u, R.id.tv_record_size).equals("上传历史(1)"));
        assertEquals("正在上传(0)", text(u, R.id.tv_upload_apk_size));
        assertStatus(row(u, 0), "Fresh.apk", "上传成功", R.color.upload_ok);
        File stored = new File(api.getStoreDir(), "com.t.fresh.apk");
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(stored.toPath()));
        // cachePath was never set by item(), so the upload screen fills it in and must delete that
        // copy once the upload is done.
        assertFalse(new File(item.cachePath).exists());
        assertTrue(record().contains("\"uploadSuccess\":true"));

        // the same app chosen again uploads again
        assertTrue(stored.delete());
        UploadApkActivity second = openUpload(item);
        waitFor(() -> text(second, R.id.tv_record_size).equals("上传历史(2)"));
        assertEquals("正在上传(0)", text(second, R.id.tv_upload_apk_size));
        assertTrue(stored.exists());
    }

    @Test
    public void rejectedUploadIsRecordedAsFailedAndReadBackOnTheNextOpening() throws Exception {
        File empty = new File(downloads, "empty.apk");
        empty.createNewFile();
        UploadApkActivity u = openUpload(item("Empty.apk", "com.t.empty", empty));
        waitFor(() -> text(u, R.id.tv_record_size).equals("上传历史(1)"));
        assertStatus(row(u, 0), "Empty.apk", "上传失败", R.color.upload_error);

        // Opened with no new items, so the only row can come from the saved history.
        UploadApkActivity again = openUpload();
        assertEquals("上传历史(1)", text(again, R.id.tv_record_size));
        assertStatus(row(again, 0), "Empty.apk", "上传失败", R.color.upload_error);
        // A failed row read back from storage still gets an icon.
        assertNotNull(((ImageView) row(again, 0).findViewById(R.id.iv_apk_icon)).getDrawable());
    }

    @Test
    public void failedCopyAndAnswerThatIsNotJsonAreRecordedAsFailedAndTheQueueGoesOn() throws Exception {
        // The first item's file is never created, so its copy fails; the second one reaches the
        // wrong path and gets an HTML page instead of JSON. Both must end as failed rows without
        // stopping the queue.
        apiUrl = api.getUrl().replace("/upload", "/none"); // answered by the server's own 404 page
        UploadApkActivity u = openUpload(item("Gone.apk", "com.t.gone", new File(downloads, "gone.apk")),
                item("Fresh.apk", "com.t.fresh", apk("com.t.fresh", "Fresh")));
        waitFor(() -> text(u, R.id.tv_record_size).equals("上传历史(2)"));
        assertEquals("正在上传(0)", text(u, R.id.tv_upload_apk_size));
        assertStatus(row(u, 0), "Gone.apk", "上传失败", R.color.upload_error);
        assertStatus(row(u, 1), "Fresh.apk", "上传失败", R.color.upload_error);
    }

    @Test
    public void editModeDeletesQueuedAndHistoryRows() throws Exception {
        File old = apk("com.t.old", "Old");
        // Seeds the saved history with one successful upload, so the history list starts with a
        // row.
        app.getSharedPreferences("upload_apk_record", 0).edit().putString("record",
                "[{\"name\":\"Old.apk\",\"packageName\":\"com.t.old\",\"localPath\":\"" + old + "\",\"uploadSuccess\":true}]").commit();
        UploadApkActivity u = openUpload(item("Fresh.apk", "com.t.fresh", apk("com.t.fresh", "Fresh")));
        // Edit mode shows the delete buttons; the idle lets the rows lay out again.
        u.findViewById(R.id.iv_edit).performClick();
        idle(100);
        RecyclerView queue = u.findViewById(R.id.rlv_install_app_list);
        // Deletes the queued item, then the history row.
        queue.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        row(u, 0).findViewById(R.id.tv_delete).performClick();
        assertEquals("正在上传(0)", text(u, R.id.tv_upload_apk_size));
        assertEquals("上传历史(0)", text(u, R.id.tv_record_size));
        assertEquals("[]", record());
        u.findViewById(R.id.iv_edit).performClick();
        // After edit mode is left, three seconds of looper time give a queued upload every chance
        // to run; the empty store shows the deleted item was never sent.
        idle(3000);
        assertEquals(0, api.getStoreDir().list().length);
    }

    /**
     * Writes a minimal manifest with the package and label into a fresh temporary folder and packs
     * it with aapt against the framework resources. The assertion on exit code 0 stops the test if
     * aapt is missing or fails.
     */
    private File apk(String pkg, String label) throws Exception {
        File manifest = new File(Files.createTempDirectory("aapt").toFile(), "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + pkg + "\"><application android:label=\"" + label + "\"/></manifest>").getBytes());
        File apk = new File(downloads, pkg + ".apk");
        assertEquals(0, new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).start().waitFor());
        return apk;
    }

    /**
     * QueryApkActivity.open only starts an intent from the host, so the chooser is built from the
     * intent that was captured.
     */
    private QueryApkActivity openChooser() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        QueryApkActivity.open(host, "tok", api.getUrl(), 7);
        return Robolectric.buildActivity(QueryApkActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /**
     * The items go into the static list before the activity is built, the same route the chooser
     * uses to hand them on.
     */
    private UploadApkActivity openUpload(ApkInfo... items) {
        for (ApkInfo item : items) {
            UploadApkActivity.mUploadApkList.add(item);
        }
        Intent intent = new Intent(app, UploadApkActivity.class)
                .putExtra("apiUrl", apiUrl).putExtra("deviceToken", "tok").putExtra("deviceId", 7);
        return Robolectric.buildActivity(UploadApkActivity.class, intent).setup().get();
    }

    /**
     * cachePath is left unset; the upload screen sets it.
     */
    private static ApkInfo item(String name, String pkg, File file) {
        ApkInfo info = new ApkInfo();
        info.name = name;
        info.packageName = pkg;
        info.localPath = file.getPath();
        return info;
    }

    /**
     * Returns an empty string when nothing has been saved yet.
     */
    private String record() {
        return app.getSharedPreferences("upload_apk_record", 0).getString("record", "");
    }

    private void assertStatus(View row, String name, String status, int color) {
        TextView tv = row.findViewById(R.id.tv_upload_status);
        assertEquals(name, ((TextView) row.findViewById(R.id.tv_apk_name)).getText().toString());
        assertEquals(status, tv.getText().toString());
        // The colour is checked against the resource value, so a status with the right text but
        // the wrong colour still fails.
        assertEquals(app.getResources().getColor(color), tv.getCurrentTextColor());
    }

    /**
     * On the upload screen the history rows live in the list with this id, and the queue lives in
     * rlv_install_app_list.
     */
    private static View row(Activity a, int i) {
        return ((RecyclerView) a.findViewById(R.id.rlv_uninstall_app_list)).getChildAt(i);
    }

    /**
     * Advances the main looper's clock by ms and runs whatever falls due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * At most 500 rounds of 50 ms of looper time plus 20 ms of real sleep, which lets background
     * threads finish. It returns quietly on timeout, so the assertion that follows reports the
     * failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle(50);
            Thread.sleep(20);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Only rows that the RecyclerView has laid out as children are read.
     */
    private static String names(Activity a, int listId) {
        RecyclerView list = a.findViewById(listId);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            sb.append(i == 0 ? "" : ", ").append(((TextView) list.getChildAt(i).findViewById(R.id.tv_apk_name)).getText());
        }
        return "[" + sb + "]";
    }

    /**
     * Clicks the first laid-out row whose name matches, and fails the test if there is none.
     */
    private static void click(Activity a, int listId, String name) {
        RecyclerView list = a.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.tv_apk_name)).getText().toString().equals(name)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        fail(name + " not listed");
    }
}
