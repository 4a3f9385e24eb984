/*
 * Carries the layout resource ids and host activity for a floating view, plus an optional set of
 * dialog view ids. The constructor sets the floating view ids. setDialogLayout fills the dialog
 * ids and raises flag only when it gets enough of them.
 */
package com.domain;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class FloatViewInfo {
    public Activity activity;
    public int layout;//布局layoutid
    public int layoutId;//布局id
    public int closefloatId;//关闭按钮id

    //弹框展示布局全局变量
    public boolean flag = false;
    public int dialogLayout;
    public int tv_updateId;
    public int tv_downloadId;
    public int tv_timeId;
    public int tv_titleId;
    public int btn_exitId;
    public int btn_downloadId;
    public int btn_backId;
    public Context context;

    public FloatViewInfo(Context context, Activity activity, int layout, int layoutId, int closefloatId) {
        this.context = context;
        this.activity = activity;
        this.layout = layout;
        this.layoutId = layoutId;
        this.closefloatId = closefloatId;
    }

    /**
     * Reads a fixed order: layout, update, download and time text, title, then exit, download and
     * back buttons. Extra entries past the eighth are ignored. A null array throws
     * NullPointerException.
     */
    public void setDialogLayout(int[] dialogLayout) {
        // With fewer than eight ids the call only logs, and flag and every dialog id keep their
        // earlier values.
        if (dialogLayout.length < 8) {
            Log.e("AdSdk", "传入的参数长度不够，当前传入长度: " + dialogLayout.length + ", 应当传入8个参数，详情请看注解");
            return;
        }
        flag = true;
        this.dialogLayout = dialogLayout[0];
        this.tv_updateId = dialogLayout[1];
        this.tv_downloadId = dialogLayout[2];
        this.tv_timeId = dialogLayout[3];
        this.tv_titleId = dialogLayout[4];
        this.btn_exitId = dialogLayout[5];
        this.btn_downloadId = dialogLayout[6];
        this.btn_backId = dialogLayout[7];
    }
}
