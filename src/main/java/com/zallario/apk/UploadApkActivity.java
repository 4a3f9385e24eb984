/*
 * An Android screen that uploads a queue of APK files, one queue head at a time, to a server URL
 * passed in the launching intent, and keeps a saved history of the results. Callers fill the
 * static mUploadApkList before starting the screen. onCreate reads the token, URL and device id,
 * then initPageView resolves each item's path and size, builds both lists and calls
 * startUploadTask after two seconds. startUploadTask hands the head item to CopyRunnable, which
 * copies the APK into app storage on a pool thread and calls uploadApk back on the UI thread. When
 * the response arrives (or the copy fails), the item leaves the queue and is added to
 * mRecordApkList, which is saved to SharedPreferences, and the next item starts.
 */
package com.zallario.apk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.evnefen.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Handles clicks for the back, edit and two show/hide header buttons through onClick below.
 */
public class UploadApkActivity extends FragmentActivity implements
        View.OnClickListener {

    public static final String INTENT_KEY_UPLOAD_APK_LIST = "uploadApkList";
    /**
     * The extras are read in onCreate, and the device id defaults to 0 when the extra is absent.
     */
    public static final String INTENT_KEY_DEVICE_ID = "deviceId";
    public static final String INTENT_KEY_DEVICE_DEVICE_TOKEN = "deviceToken";
    public static final String INTENT_KEY_API_URL = "apiUrl";
    private String mDeviceToken;
    private String mApiUrl;
    private int mDeviceId;
    /**
     * The upload queue is static, so it outlives this screen and is shared by every instance. Only
     * index 0 is ever copied or uploaded. Items leave the list when their upload answers, their
     * copy fails, or the user deletes them in edit mode.
     */
    public static List<ApkInfo> mUploadApkList = new ArrayList<>();
    /**
     * Finished uploads, restored from preferences in initRecrodApkInfo and appended after each
     * result, whether it succeeded or failed.
     */
    public List<ApkInfo> mRecordApkList = new ArrayList<>();
    /**
     * Assigned in initRecrodApkInfo. Until then, saveRecordToLocal writes nothing.
     */
    private SharedPreferences mSharedPreferences;


    private TextView mTvRecrodSize;
    private TextView mTvUploadAppSize;

    private RelativeLayout mRlInstallAppListContainer;
    private RelativeLayout mRlUnInstallAppListContainer;
    private View mUnIntallApkHint;
    private ImageView mIvAutoInstallChecked;

    private QuickAdapter<ApkInfo> mInstallAppListAdapter;
    private QuickAdapter<ApkInfo> mRecordAppListAdapter;

    /**
     * 缓存每个应用的进度条
     */
    private Map<String, ProgressBar> mUploadProgressBarCache = new HashMap<>(2);
    /**
     * While true, both lists show delete buttons and startUploadTask refuses to start a new item.
     */
    private boolean mEditFlag = false;
    /**
     * Set by uploadApk. The queue adapter uses it to reset the progress bars of every other row
     * when rows are rebound.
     */
    private ApkInfo mCurrentUploadApkInfo;

    /**
     * Holds in-flight requests keyed by package name, so a delete in edit mode can cancel the
     * request. The entry is removed when the response is handled.
     */
    private Map<String, Call> mCurrentHttpCall = new HashMap<>(2);
    private PackageManager pm;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_apk);

        Intent intent = getIntent();
        mDeviceToken = intent.getStringExtra(INTENT_KEY_DEVICE_DEVICE_TOKEN);
        mApiUrl = intent.getStringExtra(INTENT_KEY_API_URL);
        mDeviceId = intent.getIntExtra(INTENT_KEY_DEVICE_ID, 0);

        // Keeps the display on so the device does not sleep while copies and uploads run.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initPageView();

    }

    public void initPageView() {

        mTvUploadAppSize = (TextView) findViewById(R.id.tv_upload_apk_size);

        findViewById(R.id.iv_swith_show_1).setOnClickListener(this);
        findViewById(R.id.iv_swith_show_2).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_edit).setOnClickListener(this);

        mRlInstallAppListContainer = (RelativeLayout) findViewById(R.id.rl_install_app_list_container);
        mRlUnInstallAppListContainer = (RelativeLayout) findViewById(R.id.rl_uninstall_app_list_container);
        //隐藏提示
        mUnIntallApkHint = findViewById(R.id.ll_no_unintall_apk_hint);

        mIvAutoInstallChecked = (ImageView) findViewById(R.id.iv_auto_install_checked);

        RecyclerView rlvInstallAppList = (RecyclerView) findViewById(R.id.rlv_install_app_list);
        rlvInstallAppList.setLayoutManager(new LinearLayoutManager(this));
        rlvInstallAppList.setHasFixedSize(true);
        rlvInstallAppList.setNestedScrollingEnabled(false);

        // Items with no localPath are treated as installed apps, so appDir gets the installed APK
        // path. The size is then read from appDir when set, otherwise from localPath. Example: an
        // installed package with empty localPath gets its sourceDir as appDir, and its size comes
        // from that file.
        if (mUploadApkList != null) {

            for (ApkInfo apkInfo : mUploadApkList) {
                if (TextUtils.isEmpty(apkInfo.localPath)) {
                    apkInfo.appDir = getApk(apkInfo.packageName);
                }
                apkInfo.fileSize = FileSizeUtil.getAutoFileOrFilesSize(TextUtils.isEmpty(apkInfo.appDir) ? apkInfo.localPath : apkInfo.appDir);
            }
        }

        // Must run after mTvUploadAppSize is found above, because it writes the queue count into
        // it.
        changeHint();

        mInstallAppListAdapter = new QuickAdapter<ApkInfo>(mUploadApkList) {
            @Override
            public void convert(BaseHolder holder, final ApkInfo data, int position) {

                ImageView imageView = (ImageView) holder.getView(R.id.iv_apk_icon);
                TextView textView = (TextView) holder.getView(R.id.tv_apk_name);
                TextView tvSize = (TextView) holder.getView(R.id.tv_apk_size);
                TextView tvUploadStatus = (TextView) holder.getView(R.id.tv_delete);

                imageView.setImageDrawable(data.icon);
                textView.setText(data.name);
                tvSize.setText(data.fileSize);

                holder.getView(R.id.ll_item_root).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                ProgressBar pb = (ProgressBar) holder.getView(R.id.pb_progress);
                // Nothing is reset before the first upload starts. After that, every row except
                // the one being uploaded is zeroed, so a rebind caused by notifyDataSetChanged
                // keeps the active row's progress.
                if (mCurrentUploadApkInfo != null) {
                    if (!mCurrentUploadApkInfo.packageName.equals(data.packageName)) {
                        pb.setProgress(0);
                    }
                }
                // Rebinding overwrites the entry, so the cache always points at the view last
                // bound for that package. CopyRunnable reads it to find the bar to update.
                mUploadProgressBarCache.put(data.packageName, pb);

                tvUploadStatus.setVisibility(mEditFlag ? View.VISIBLE : View.GONE);

                // The delete listener is attached only while edit mode makes the button visible.
                if (tvUploadStatus.getVisibility() == View.VISIBLE) {
                    tvUploadStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancels the item's request if one is running, then removes the item
                            // from the queue. Nothing is added to the history here.
                            if (mCurrentHttpCall != null) {
                                if (mCurrentHttpCall.containsKey(data.packageName)) {
                                    Call call = mCurrentHttpCall.get(data.packageName);
                                    call.cancel();
                                }
                            }
                            // The contains check skips the refresh when the item already left the
                            // queue after its upload finished.
                            if (mUploadApkList.contains(data)) {
                                mUploadApkList.remove(data);
                                mInstallAppListAdapter.notifyDataSetChanged();
                                changeHint();
                            }
                        }
                    });

                }
            }

            @Override
            public int getLayoutId(int viewType) {
                return R.layout.holder_upload_apk_item;
            }
        };
        rlvInstallAppList.setAdapter(mInstallAppListAdapter);


        // Runs after the queue adapter exists. It also needs mUnIntallApkHint, which was found
        // earlier in this method.
        initRecrodApkInfo();

        // The first upload is posted on the list view, so it runs on the UI thread two seconds
        // after setup.
        rlvInstallAppList.postDelayed(new Runnable() {
            @Override
            public void run() {
                startUploadTask();
            }
        }, 2000);

    }

    /**
     * 获取APK图标
     */
    public Drawable getApkIcon(PackageManager pm, String apkPath) {
        // Parses the APK file on disk rather than an installed package. sourceDir and
        // publicSourceDir are pointed at the file so that loadIcon reads resources from it.
        // Returns null when the archive cannot be parsed or loading the icon runs out of memory.
        PackageInfo info = pm.getPackageArchiveInfo(apkPath,
                PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            try {
                return appInfo.loadIcon(pm);
            } catch (OutOfMemoryError e) {
                Log.e("ApkIconLoader", e.toString());
            }
        }
        return null;
    }

    /**
     * 初始化记录信息
     */
    private void initRecrodApkInfo() {

        // The "record" key holds a JSON array written by saveRecordToLocal. A parse failure is
        // printed and leaves the history empty.
        mSharedPreferences = getSharedPreferences("upload_apk_record", MODE_PRIVATE);
        String seralizeStr = mSharedPreferences.getString("record", "");

        if (!TextUtils.isEmpty(seralizeStr)) {
            List<ApkInfo> list = null;
            try {
                list = JSON.parseArray(seralizeStr, ApkInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (list != null) {
                mRecordApkList.addAll(list);
            }
        }
        // changeRecordHint below needs this view, so the lookup must come first.
        mTvRecrodSize = (TextView) findViewById(R.id.tv_record_size);
        RecyclerView rlvUnintallAppLst = (RecyclerView) findViewById(R.id.rlv_uninstall_app_list);
        rlvUnintallAppLst.setLayoutManager(new LinearLayoutManager(this));
        rlvUnintallAppLst.setHasFixedSize(true);
        rlvUnintallAppLst.setNestedScrollingEnabled(false);

        changeRecordHint();

        // Icons are not saved, so restored records reload theirs from the APK on disk, preferring
        // appDir over localPath. If the file exists but has no readable icon, the default launcher
        // image is used. If the file is gone, icon stays null and the row's image is left as it
        // is.
        if (mRecordApkList != null && mRecordApkList.size() != 0) {
            //恢复图标
            PackageManager packageManager = getPackageManager();
            for (ApkInfo apkInfo : mRecordApkList) {
                if (apkInfo.icon == null) {

                    String localPath;
                    if (!TextUtils.isEmpty(apkInfo.appDir)) {
                        localPath = apkInfo.appDir;
                    } else {
                        localPath = apkInfo.localPath;
                    }
                    File file = new File(localPath);
                    if (file.exists() && file.isFile()) {
                        apkInfo.icon = getApkIcon(packageManager, localPath);
                        if (apkInfo.icon == null) {
                            apkInfo.icon = getResources().getDrawable(R.mipmap.default_app_launcher);
                        }
                    }

                }
            }

        }

        mRecordAppListAdapter = new QuickAdapter<ApkInfo>(mRecordApkList) {
            @Override
            public void convert(BaseHolder holder, final ApkInfo data, int position) {

                ImageView imageView = (ImageView) holder.getView(R.id.iv_apk_icon);
                TextView textView = (TextView) holder.getView(R.id.tv_apk_name);
                TextView tvSize = (TextView) holder.getView(R.id.tv_apk_size);
                TextView tvUploadStatus = (TextView) holder.getView(R.id.tv_delete);
                final TextView tvStatus = (TextView) holder.getView(R.id.tv_upload_status);

                if (data.icon != null) {
                    imageView.setImageDrawable(data.icon);
                }
                textView.setText(data.name);
                tvSize.setText(data.fileSize);


                // History rows always show a status: green-coded success text or red-coded failure
                // text, chosen by uploadSuccess.
                if (tvStatus.getVisibility() != View.VISIBLE) {
                    tvStatus.setVisibility(View.VISIBLE);
                }

                tvStatus.setText(data.uploadSuccess ? "上传成功" : "上传失败");

                int colorRes = data.uploadSuccess ? R.color.upload_ok : R.color.upload_error;
                tvStatus.setTextColor(getResources().getColor(colorRes));

                holder.getView(R.id.ll_item_root).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });


                tvUploadStatus.setVisibility(mEditFlag ? View.VISIBLE : View.GONE);

                if (tvUploadStatus.getVisibility() == View.VISIBLE) {

                    tvUploadStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Deleting a history row also rewrites the saved history, so the row
                            // stays gone after the screen reopens.
                            if (mRecordApkList.contains(data)) {
                                mRecordApkList.remove(data);
                                mRecordAppListAdapter.notifyDataSetChanged();
                                changeRecordHint();
                                saveRecordToLocal();
                            }
                        }
                    });

                }
            }

            @Override
            public int getLayoutId(int viewType) {
                return R.layout.holder_upload_apk_item;
            }
        };

        rlvUnintallAppLst.setAdapter(mRecordAppListAdapter);


    }

    /**
     * Shows the history count in the title and shows the empty hint only when there is no history.
     * Example: 0 records gives "上传历史(0)" with the hint visible.
     */
    private void changeRecordHint() {
        mTvRecrodSize.setText("上传历史(" + mRecordApkList.size() + ")");
        mUnIntallApkHint.setVisibility(mRecordApkList.size() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Mirrors the queue size in the title. It is called after every change to mUploadApkList.
     */
    private void changeHint() {
        mTvUploadAppSize.setText("正在上传(" + mUploadApkList.size() + ")");
    }

    /**
     * Returns the installed APK path for the package, or null when the package is not installed.
     */
    private String getApk(String pakageName) {
        PackageManager pm = this.getPackageManager();
        ApplicationInfo info = null;
        try {
            info = pm.getApplicationInfo(pakageName, 0);
            return info.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 真实执行上传任务
     */
    private void startUploadTask() {
        // Leaving edit mode calls this method again, so a paused queue resumes from onClick.
        if (mEditFlag) {
            return;
        }

        if (mUploadApkList != null && mUploadApkList.size() != 0) {
            ApkInfo apkInfo = mUploadApkList.get(0);
            // uploadFlag marks the head as already being copied or uploaded. Later calls, such as
            // the delayed start or an edit toggle, therefore return without starting it twice. The
            // flag is cleared when the item leaves the queue.
            if (apkInfo.uploadFlag) {
                return;
            }
            apkInfo.uploadFlag = true;
            //拷贝到APP目录

            String filePath = getApplication().getExternalFilesDir("download") + File.separator + "apk" + File.separator + apkInfo.packageName + ".apk";
            // The copy goes to <external files>/download/apk/<packageName>.apk, and the source
            // prefers appDir over localPath, the same order used for sizes.
            String localAppDir = null;
            if (!TextUtils.isEmpty(apkInfo.appDir)) {
                localAppDir = apkInfo.appDir;
            } else {
                localAppDir = apkInfo.localPath;
            }

            // Copying happens on the short pool, off the UI thread. CopyRunnable continues the
            // chain back on the UI thread.
            ThreadManager.getShortPool().execute(new CopyRunnable(apkInfo, localAppDir, filePath, apkInfo.packageName));

        }
    }


    /**
     * Runs on the UI thread once the copy is done. It posts deviceIds, token and a "file" part to
     * mApiUrl, and registers the request in mCurrentHttpCall so it can be cancelled. If cachePath
     * is not a file, only a toast is shown.
     */
    public void uploadApk(final ApkInfo apkInfo, final ProgressBar progressBar) {
        String url = mApiUrl;
        mCurrentUploadApkInfo = apkInfo;
        File file = new File(apkInfo.cachePath);

        if (file.isFile() && file.exists()) {
            Map<String, Object> body = new HashMap<>();
            body.put("deviceIds", mDeviceId);
            body.put("token", mDeviceToken);

            Map<String, File> files = new HashMap<>();
            files.put("file", file);


            Call call = OkHttpTool.uploadinghttpPostWithFile(url, body, files, new ProgressListener() {
                @Override
                public void onProgress(final long bytesRead, final long contentLength, boolean done) {
                    // Converts bytes read into a percentage. Example: 5242880 of 10485760 bytes
                    // gives 50.0, so the bar is set to 50. Updates above 99 are dropped, so the
                    // bar tops out at 99 until the server answers.
                    final double progress = bytesRead * 1.0 / contentLength * 1.0 * 100;
                    Log.i("UploadApkActivity", "当前读取字节长度:" + bytesRead + "/总字节长度:" + contentLength + "进度:" + String.valueOf(progress) + "是否读取完成===" + done);

                    if (progress > 99) {
                        return;
                    }
                    if (progressBar != null) {
                        // Views may only be touched on the UI thread, so progress is posted
                        // through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setProgress((int) progress);
                            }
                        });
                    }
                }
            }, new OkHttpTool.ResponseCallback() {
                @Override
                public void onResponse(boolean success, final int errCode, final String returnData, Exception e) {
                    // The result is handled on the UI thread because it changes lists, adapters
                    // and views.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            JSONObject jsonObject;
                            try {
                                jsonObject = JSON.parseObject(returnData);
                            } catch (JSONException e) {
                                jsonObject = null;
                            }
                            // Success needs HTTP 200 and a body whose "status" is 200. A null or
                            // non-JSON body counts as failure.
                            Boolean uploadSuccess = errCode == 200 && jsonObject != null && jsonObject.getIntValue("status") == 200;
                            apkInfo.uploadSuccess = uploadSuccess;

                            // The item is removed only if it is still queued, because a delete in
                            // edit mode may already have removed it. uploadFlag is cleared only in
                            // that case.
                            if (mUploadApkList != null) {
                                if (mUploadApkList.contains(apkInfo)) {
                                    mUploadApkList.remove(apkInfo);
                                    apkInfo.uploadFlag = false;
                                }
                            }
                            mInstallAppListAdapter.notifyDataSetChanged();

                            if (mCurrentHttpCall != null) {
                                if (mCurrentHttpCall.containsKey(apkInfo.packageName)) {
                                    mCurrentHttpCall.remove(apkInfo.packageName);
                                }
                            }
                            changeHint();
                            // Removes the app-storage copy made by CopyRunnable, then starts the
                            // next head item before this one is added to the history.
                            deleteCacheFile(apkInfo);
                            startUploadTask();
                            mRecordApkList.add(apkInfo);
                            mRecordAppListAdapter.notifyDataSetChanged();
                            changeRecordHint();
                            // The history is saved after every result, so it survives the screen
                            // closing.
                            saveRecordToLocal();

                        }
                    });

                }
            });
            // Keyed by package name, matching the lookup done by the delete button and the removal
            // in the response handler.
            mCurrentHttpCall.put(apkInfo.packageName, call);
        } else {
            hint("不是文件");
        }
    }

    /**
     * Saves only the package name, name, paths, status and size. Icons, cachePath and uploadFlag
     * are left out, which is why icons are rebuilt on load. apply() writes asynchronously.
     */
    private void saveRecordToLocal() {
        if (mSharedPreferences != null) {

            List<ApkInfo> list = new ArrayList<>(mRecordApkList.size());
            for (ApkInfo apkInfo : mRecordApkList) {
                ApkInfo apkInfoTmp = new ApkInfo();
                apkInfoTmp.packageName = apkInfo.packageName;
                apkInfoTmp.name = apkInfo.name;
                apkInfoTmp.appDir = apkInfo.appDir;
                apkInfoTmp.uploadSuccess = apkInfo.uploadSuccess;
                apkInfoTmp.fileSize = apkInfo.fileSize;
                apkInfoTmp.localPath = apkInfo.localPath;
                list.add(apkInfoTmp);
            }

            mSharedPreferences.edit().putString("record", JSON.toJSONString(list)).apply();

        }

    }

    /**
     * 删除缓存文件
     */
    private void deleteCacheFile(ApkInfo apkInfo) {
        // Deletes only the cached copy at cachePath. The source APK is left untouched.
        File file = new File(apkInfo.cachePath);
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mCurrentUploadApkInfo != null) {
            if (!mCurrentUploadApkInfo.uploadSuccess) {
                mCurrentUploadApkInfo.uploadSuccess = false;
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Toggling edit mode refreshes both adapters so rows show or hide their delete buttons.
        // Turning edit mode off resumes the queue. The two show buttons flip their list container
        // between visible and gone.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_edit:
                mEditFlag = !mEditFlag;
                mInstallAppListAdapter.notifyDataSetChanged();
                mRecordAppListAdapter.notifyDataSetChanged();
                if (!mEditFlag) {
                    startUploadTask();
                }
                break;
            case R.id.iv_swith_show_1:
                mRlInstallAppListContainer.setVisibility(mRlInstallAppListContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;

            case R.id.iv_swith_show_2:
                mRlUnInstallAppListContainer.setVisibility(mRlUnInstallAppListContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
        }
    }


    /**
     * Goes through runOnUiThread, so it can be called from any thread.
     */
    private void hint(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UploadApkActivity.this, msg, Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    private static final String APK = ".apk";

    /**
     * Copies one APK to its cache path on a worker thread, then hands the item to uploadApk on the
     * UI thread. A failed copy records the item as failed instead.
     */
    private class CopyRunnable implements Runnable {
        private ApkInfo apkInfo;
        private String source;
        private String dest;
        private String key;

        public CopyRunnable(ApkInfo apkInfo, String source, String dest, String key) {
            this.apkInfo = apkInfo;
            this.source = source;
            this.dest = dest;
            this.key = key;
        }


        @SuppressLint("StringFormatInvalid")
        @Override
        public void run() {
            File out = null;

            try {
                // The parent directory is taken from the last separator. Example:
                // ".../download/apk/com.x.apk" gives ".../download/apk", which is created if it is
                // missing.
                int index = dest.lastIndexOf(File.separator);
                String parentPath = dest.substring(0, index);
                File parent = new File(parentPath);
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                out = new File(dest);
                // Any earlier copy at the destination is deleted and recreated, so no stale
                // content remains.
                if (out.exists()) {
                    out.delete();
                }

                out.createNewFile();
                File apkFile = new File(source);
                // The streams, and so their channels, are closed when the copy ends or fails.
                try (FileInputStream fileInputStream = new FileInputStream(apkFile);
                     FileOutputStream fileOutputStream = new FileOutputStream(out)) {
                    FileChannel fileChannelIn = fileInputStream.getChannel();
                    FileChannel fileChannelOut = fileOutputStream.getChannel();


                    //定义每次交换数据大小为1M
                    long perSize = 1 * 1024 * 1024;
                    // Copies in chunks of at most 1 MB until the input position reaches the end.
                    // Example: a 2.5 MB file moves as 1 MB, 1 MB, then 0.5 MB, and an empty file
                    // does no passes. The position is advanced by hand because transferTo with an
                    // explicit position does not move the channel's position.
                    while (fileChannelIn.position() != fileChannelIn.size()) {
                        long len = fileChannelIn.size() - fileChannelIn.position();
                        long count = len < perSize ? len : perSize;
                        fileChannelIn.transferTo(fileChannelIn.position(), count, fileChannelOut);
                        fileChannelIn.position(fileChannelIn.position() + count);
                    }

                    //关闭通道
                    fileChannelIn.close();
                    fileChannelOut.close();
                }

                // cachePath is set only after the copy finishes, so uploadApk and deleteCacheFile
                // see a complete file.
                apkInfo.cachePath = dest;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The bar comes from the adapter cache. It is null if the row was never
                        // bound, and then uploadApk skips progress updates.
                        ProgressBar progressBar = mUploadProgressBarCache.get(apkInfo.packageName);
                        if (progressBar != null) {
                            progressBar.setProgress(0);
                        }
                        uploadApk(apkInfo, progressBar);
                    }
                });

            } catch (Exception e) {
                // A failed copy is logged and the item leaves the queue as a failed upload, so
                // the next item starts.
                Log.e("TAG", e.toString());
                // Follows the same completion steps as a finished upload, with the item marked as
                // failed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        apkInfo.uploadSuccess = false;
                        apkInfo.uploadFlag = false;
                        mUploadApkList.remove(apkInfo);
                        mInstallAppListAdapter.notifyDataSetChanged();
                        changeHint();
                        startUploadTask();
                        mRecordApkList.add(apkInfo);
                        mRecordAppListAdapter.notifyDataSetChanged();
                        changeRecordHint();
                        saveRecordToLocal();
                    }
                });
            }
        }

    }


}
