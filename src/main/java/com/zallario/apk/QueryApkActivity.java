/*
 * Shows two grids of apps. One holds installed user apps and updated system apps. The other holds
 * APK files in the public Downloads folder whose package is not installed. The user ticks items in
 * either grid and hands them to UploadApkActivity. initPageView loads installed apps on the short
 * pool, and only after mInstallApps is filled does it ask for storage permissions and scan
 * Downloads, so the scan can filter against installed packages. Both grids share mCheckedApps, and
 * static lists cache both results across openings of the screen.
 */
package com.zallario.apk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnefen.R;
import com.zallario.apk.permissionx.InvisibleFragment;
import com.zallario.apk.permissionx.PermissionX;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QueryApkActivity extends FragmentActivity implements View.OnClickListener{
    private RecyclerView mRlvUnInstallAppList;
    private RelativeLayout mRlInstallAppListContainer;
    private RelativeLayout mRlUnInstallAppListContainer;
    /**
     * Backing list of the installed grid, held by reference in its adapter, so it is refilled in
     * place with clear and addAll rather than replaced.
     */
    private List<ApkInfo> mInstallApps = new ArrayList<>();
    private List<ApkInfo> mUnInstallApps = new ArrayList<>();
    /**
     * Items ticked in either grid; membership is tested with contains and remove, so it follows
     * ApkInfo's equals.
     */
    private List<ApkInfo> mCheckedApps = new ArrayList<>();
    private QuickAdapter<ApkInfo> mInstallAppListAdapter;
    private QuickAdapter<ApkInfo> mUnInstallAppListAdapter;
    private View mUnIntallApkHint;
    private PackageManager pm;
    private ImageView mIvAutoInstallChecked;
    private TextView mTvInstallAppSize;
    private TextView mTvUnCheckedApkSize;
    private TextView mTvCheckedApkSize;
    private TextView mTvUpload;

    private String mApiUrl;
    private String mDeviceToken;
    private int mDeviceId;
    /**
     * Filtered Downloads result kept across instances; reused by queryDownloadApk only while
     * non-empty, so an empty result leads to a new scan next time.
     */
    private static List<ApkInfo> unInstallApkInfos;
    /**
     * Installed-app list cached by queryApps; once it is non-empty, apps installed later are not
     * listed until the static field is reset or the process restarts.
     */
    private static List<ApkInfo> mPreLoadApkInfos;
    private static Boolean apkLoading = false;
    /**
     * Used both as the file suffix for the Downloads scan and as the suffix appended to every
     * display label.
     */
    private static final String APK = ".apk";

    /**
     * The extra keys written here must match those read in onCreate; the URL travels as
     * "uploadUrl" here but is passed on to UploadApkActivity as "apiUrl".
     */
    public static void open(Activity context, String deviceToken, String apiUrl,int deviceId){
        Intent intent = new Intent(context,QueryApkActivity.class);
        intent.putExtra("deviceToken",deviceToken);
        intent.putExtra("uploadUrl",apiUrl);
        intent.putExtra("deviceId", deviceId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_apk);

        Intent intent = getIntent();
        mDeviceToken = intent.getStringExtra("deviceToken");
        mApiUrl = intent.getStringExtra("uploadUrl");
        // A missing device id reads as 0.
        mDeviceId = intent.getIntExtra("deviceId",0);
        initPageView();
    }

    public void initPageView(){
        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.ll_query_apk_root);
        mTvInstallAppSize = (TextView)findViewById(R.id.tv_install_apk_size);
        findViewById(R.id.iv_swith_show_1).setOnClickListener(this);
        findViewById(R.id.iv_swith_show_2).setOnClickListener(this);
        findViewById(R.id.ll_auto_install).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_upload_list).setOnClickListener(this);
        mRlInstallAppListContainer = (RelativeLayout) findViewById(R.id.rl_install_app_list_container);
        mRlUnInstallAppListContainer = (RelativeLayout) findViewById(R.id.rl_uninstall_app_list_container);
        mTvCheckedApkSize = (TextView)findViewById(R.id.tv_checked_apk_size);
        mTvUnCheckedApkSize = (TextView)findViewById(R.id.tv_uninstall_apk_size);
        mUnIntallApkHint = findViewById(R.id.ll_no_unintall_apk_hint);
        mIvAutoInstallChecked = (ImageView) findViewById(R.id.iv_auto_install_checked);
        mTvUpload = (TextView) findViewById(R.id.tv_upload);
        mTvUpload.setOnClickListener(this);
        RecyclerView mRlvInstallAppList = (RecyclerView) findViewById(R.id.rlv_install_app_list);
        mRlvUnInstallAppList = (RecyclerView)findViewById(R.id.rlv_uninstall_app_list);
        // Four items per row.
        GridLayoutManager influenceTypeManager = new GridLayoutManager(this, 4);
        mRlvInstallAppList.setLayoutManager(influenceTypeManager);
        mRlvInstallAppList.setHasFixedSize(true);
        mRlvInstallAppList.setNestedScrollingEnabled(false);

        // The adapter wraps mInstallApps itself, so the later clear, addAll and
        // notifyDataSetChanged on the UI thread refresh this grid.
        mInstallAppListAdapter = new QuickAdapter<ApkInfo>(mInstallApps) {
            @Override
            public void convert(BaseHolder holder, final ApkInfo data, int position) {
                ImageView app_icon = (ImageView)holder.getView(R.id.iv_apk_icon);
                TextView app_name = (TextView)holder.getView(R.id.tv_apk_name);
                app_icon.setImageDrawable(data.icon);
                app_name.setText(data.name);
                final ImageView ivChecked = (ImageView)holder.getView(R.id.iv_checked);
                // A recycled holder shows this item's own state: checked when it is selected.
                ivChecked.setVisibility(mCheckedApps.contains(data) ? View.VISIBLE : View.INVISIBLE);
                View root = holder.getView(R.id.ll_item_root);
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The check mark's visibility, set from mCheckedApps on each bind, decides
                        // whether the item counts as selected.
                        ivChecked.setVisibility(ivChecked.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
                        // Removing first keeps a single entry per item, so a tap never adds a
                        // duplicate. Example: tapping a ticked item hides the mark, removes it and
                        // does not re-add it, so the count drops by one.
                        if(mCheckedApps.contains(data)){
                            mCheckedApps.remove(data);
                        }
                        if(ivChecked.getVisibility() == View.VISIBLE){
                            mCheckedApps.add(data);
                        }
                        // Shows the running total of selected apps across both grids.
                        mTvCheckedApkSize.setText("已选" + mCheckedApps.size() + "个应用");
                    }
                });
            }

            @Override
            public int getLayoutId(int itemType) {
                return R.layout.holder_apk_info_item;
            }
        };
        mRlvInstallAppList.setAdapter(mInstallAppListAdapter);
        // queryApps loads every label and icon, so it runs on the short pool and only the view
        // update is posted back to the UI thread.
        final PackageManager pm = getPackageManager();
        ThreadManager.getShortPool().execute(new Runnable() {
            @Override
            public void run() {
                final List<ApkInfo> apkInfos = queryApps(pm);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When the list is null, the old contents stay and only the refresh below
                        // runs.
                        if(apkInfos != null){
                            mTvInstallAppSize.setText("已安装(" + apkInfos.size() + ")");
                            mInstallApps.clear();
                            mInstallApps.addAll(apkInfos);
                        }
                        mInstallAppListAdapter.notifyDataSetChanged();
                        // The permission request is made only after mInstallApps is filled, so the
                        // Downloads filter in queryDownloadApk compares against the full installed
                        // list.
                        PermissionX.init(QueryApkActivity.this)
                                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)
                                .request(new InvisibleFragment.RequestCallback() {
                                    @Override
                                    public void callback(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                                        if (allGranted) {
                                            queryDownloadApk();
                                        } else {
                                            // On denial, only a toast is shown. The uninstalled
                                            // grid is never set up and mUnInstallAppListAdapter
                                            // stays null, which onClick allows for.
                                            hint("权限授权被拒绝");
                                        }
                                    }
                                });
                    }
                });
            }
        });
    }

    private void queryDownloadApk(){
        // A cached non-empty result skips the file scan and goes straight to building the grid.
        if(unInstallApkInfos != null && unInstallApkInfos.size() > 0){
            mUnInstallApps = unInstallApkInfos;
            initUnIntallApkList();
        }else{
            FileUtils.getFileList(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),
                    APK, new FileUtils.OnFileListCallback() {
                        @Override
                        public void SearchFileListInfo(List<FileInfo> fileInfos) {
                            // A null or empty scan result leaves the uninstalled grid and its hint
                            // untouched.
                            if(fileInfos != null && fileInfos.size() != 0){
                                final List<ApkInfo> apkInfoList = new ArrayList<>(fileInfos.size());
                                for(FileInfo fileInfo : fileInfos){
                                    Log.i("QueryApkActivity",fileInfo.fileName);
                                    // getApkIcon returns null when the file cannot be parsed as an
                                    // archive or its icon load runs out of memory.
                                    apkInfoList.add(getApkIcon(QueryApkActivity.this,fileInfo.filePath));
                                }
                                List<ApkInfo> apkInfoFilterList = new ArrayList<>(fileInfos.size());
                                // Filtering runs only when the installed list has entries.
                                if(mInstallApps != null && mInstallApps.size() != 0){
                                    // keep only APKs whose package is not installed
                                    for(ApkInfo apkInfo : apkInfoList){
                                       // Entries without a package name cannot be matched, so they
                                       // are left out of the filtered list.
                                       if(apkInfo == null || apkInfo.packageName == null){
                                           continue;
                                       }
                                       boolean isInstall = false;
                                       // Linear scan per APK. Example: 3 APKs against 40 installed
                                       // apps cost at most 120 comparisons.
                                       for(ApkInfo installInfo : mInstallApps){
                                           if(installInfo.packageName != null && installInfo.packageName.equals(apkInfo.packageName)){
                                               isInstall = true;
                                               break;
                                           }
                                       }
                                       if(!isInstall){
                                           apkInfoFilterList.add(apkInfo);
                                       }
                                    }
                                    // The list is refilled in place because the final apkInfoList
                                    // is what the Runnable below captures.
                                    apkInfoList.clear();
                                    apkInfoList.addAll(apkInfoFilterList);
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Set on the UI thread, so the instance list and the
                                        // static cache point to the same list that the new adapter
                                        // wraps.
                                        mUnInstallApps = apkInfoList;
                                        unInstallApkInfos = apkInfoList;
                                        initUnIntallApkList();
                                    }
                                });
                            }
                        }
                    });
        }
    }

    /**
     * Each call builds a fresh layout manager and adapter bound to whatever list mUnInstallApps
     * holds at that moment; it runs on the UI thread from both paths in queryDownloadApk.
     */
    private void initUnIntallApkList(){
        GridLayoutManager influenceTypeManager = new GridLayoutManager(this, 4);
        mRlvUnInstallAppList.setLayoutManager(influenceTypeManager);
        mRlvUnInstallAppList.setHasFixedSize(true);
        mRlvUnInstallAppList.setNestedScrollingEnabled(false);
        mUnInstallAppListAdapter = new QuickAdapter<ApkInfo>(mUnInstallApps) {
            @Override
            public void convert(BaseHolder holder, final ApkInfo data, int position) {
                ImageView app_icon = (ImageView)holder.getView(R.id.iv_apk_icon);
                TextView app_name = (TextView)holder.getView(R.id.tv_apk_name);
                app_icon.setImageDrawable(data.icon);
                app_name.setText(data.name);
                final ImageView ivChecked = (ImageView)holder.getView(R.id.iv_checked);
                // As in the installed grid, the check mark is restored from mCheckedApps, so ticks
                // survive recycling and are cleared when the list empties after upload.
                ivChecked.setVisibility(mCheckedApps.contains(data) ? View.VISIBLE : View.INVISIBLE);
                View root = holder.getView(R.id.ll_item_root);
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ivChecked.setVisibility(ivChecked.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
                        // Same remove-then-maybe-add rule as the installed grid, sharing one
                        // mCheckedApps so the count covers both grids.
                        if(mCheckedApps.contains(data)){
                            mCheckedApps.remove(data);
                        }
                        if(ivChecked.getVisibility() == View.VISIBLE){
                            mCheckedApps.add(data);
                        }
                        mTvCheckedApkSize.setText("已选" + mCheckedApps.size() + "个应用");
                    }
                });
            }

            @Override
            public int getLayoutId(int itemType) {
                return R.layout.holder_apk_info_item;
            }
        };
        mRlvUnInstallAppList.setAdapter(mUnInstallAppListAdapter);

        // The hint shows only when filtering left nothing and the count shows 0.
        if(mUnInstallApps != null){
            mUnIntallApkHint.setVisibility(mUnInstallApps.isEmpty() ? View.VISIBLE : View.GONE);
            mTvUnCheckedApkSize.setText("未安装(" + mUnInstallApps.size() + ")");
        }
    }

    /**
     * Reads package info from an APK file that is not installed and builds an ApkInfo carrying its
     * icon, label, package name and file path; returns null when the archive cannot be read.
     */
    public ApkInfo getApkIcon(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        // Returns null for files the package manager cannot parse.
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            // point the archive's application info at the file so icon and label can be loaded
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            try {
                ApkInfo apkInfo = new ApkInfo();
                Drawable icon = appInfo.loadIcon(pm);
                apkInfo.icon = icon;
                // The label gets ".apk" appended; for example, a label "Notes" becomes
                // "Notes.apk".
                apkInfo.name = appInfo.loadLabel(pm).toString() + APK;
                apkInfo.packageName = appInfo.packageName;
                apkInfo.localPath = apkPath;
                return apkInfo;
            } catch (OutOfMemoryError e) {
                Log.e("ApkIconLoader", e.toString());
            }
        }
        return null;
    }

    /**
     * Lists installed apps as ApkInfo items without a local path, sorted by display name; static
     * so it needs only a PackageManager, and it fills the shared cache.
     */
    public static List<ApkInfo> queryApps(PackageManager pm) {
        if(mPreLoadApkInfos != null && mPreLoadApkInfos.size() != 0){
            return mPreLoadApkInfos;
        }
        List<ApkInfo> appInfos = new ArrayList<>(100);
        // Only installed packages; one removed with its data kept is not listed.
        List<ApplicationInfo> infoList = pm.getInstalledApplications(0);
        /***排序 */
        Collections.sort(infoList, new ApplicationInfo.DisplayNameComparator(pm));
        for (ApplicationInfo info : infoList) {
            // FLAG_SYSTEM is a single bit, so the masked value is 0 or positive and <= 0 means the
            // app is not a system app.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                //user app
                ApkInfo apkInfo = new ApkInfo();
                apkInfo.icon = info.loadIcon(pm);
                apkInfo.name = info.loadLabel(pm).toString() + APK;
                apkInfo.packageName = info.packageName;
                appInfos.add(apkInfo);
            } else if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                //updated system app
                ApkInfo apkInfo = new ApkInfo();
                // A system app counts only once an update has been installed over it.
                apkInfo.icon = info.loadIcon(pm);
                apkInfo.name = info.loadLabel(pm).toString() + APK;
                apkInfo.packageName = info.packageName;
                appInfos.add(apkInfo); //添加至列表中
            }
        }
        // An empty result is cached too, but the size check above makes the next call query again.
        mPreLoadApkInfos = appInfos;
        return mPreLoadApkInfos;
    }

    @Override
    public void onClick(View view) {
        // Each case matches a view registered with this listener in initPageView.
        switch (view.getId()){
            case R.id.iv_swith_show_1:
                // The container toggles between VISIBLE and GONE, so a hidden grid takes no space.
                mRlInstallAppListContainer.setVisibility(mRlInstallAppListContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.iv_swith_show_2:
                mRlUnInstallAppListContainer.setVisibility(mRlUnInstallAppListContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.ll_auto_install:{
                // Only the check mark toggles; nothing in this class reads this state.
                mIvAutoInstallChecked.setVisibility(mIvAutoInstallChecked.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            }
                break;
            case R.id.iv_back:
                finish();
                break;
            // Opens the upload screen without adding any items to its list.
            case R.id.iv_upload_list:{
                Intent intent = new Intent(this,UploadApkActivity.class);
                intent.putExtra("apiUrl",mApiUrl);
                intent.putExtra("deviceToken",mDeviceToken);
                intent.putExtra("deviceId",mDeviceId);
                startActivity(intent);
            }
                break;
            case R.id.tv_upload:{
                // With nothing ticked the tap is ignored.
                if(mCheckedApps == null || mCheckedApps.size() == 0){
                    return;
                }
                Intent intent = new Intent(this,UploadApkActivity.class);
                intent.putExtra("apiUrl",mApiUrl);
                intent.putExtra("deviceToken",mDeviceToken);
                intent.putExtra("deviceId",mDeviceId);
                // addAll copies the references into UploadApkActivity's static list before
                // mCheckedApps is cleared below, so the upload screen keeps the selection.
                UploadApkActivity.mUploadApkList.addAll(mCheckedApps);
                startActivity(intent);
                mTvCheckedApkSize.setText("已选0个应用");
                mCheckedApps.clear();
                // Rebinding both grids redraws every check mark from the now empty mCheckedApps;
                // the second adapter exists only after the Downloads grid was built.
                mInstallAppListAdapter.notifyDataSetChanged();
                if(mUnInstallAppListAdapter != null){
                    mUnInstallAppListAdapter.notifyDataSetChanged();
                }
            }
                break;
        }
    }

    /**
     * Posts the toast to the UI thread, so callers on any thread can use it.
     */
    private void hint(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(QueryApkActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Passes the result on to each attached fragment, so a fragment that made its own permission
     * request, as PermissionX does in initPageView, receives the result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
