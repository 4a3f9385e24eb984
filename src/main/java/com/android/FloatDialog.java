/*
 * Builds a title-less dialog from a caller-chosen layout and keeps references to seven of its
 * views, so callers can set text and click handlers after create. setLayoutView must come before
 * create. The no-argument create uses the library's own view ids, and the other overload lets a
 * different layout name its own ids. The getters return the views from the most recent create and
 * are null before it.
 */
package com.android;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.nopermisstionad_sdk.R;

/**
 * The dialog the floating ball opens. Builder inflates the layout given to setLayoutView and looks
 * up its seven views, by float_message1's ids or by the ones passed to create.
 */
public class FloatDialog extends Dialog {

    public FloatDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private int layout;
        /**
         * btn_exit is typed as TextView, so any TextView subclass in the layout, a Button
         * included, fits it.
         */
        private TextView tv_update, tv_download, tv_time, tv_title, btn_exit;
        private Button btn_download;
        private ImageView btn_back;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * layout stays 0 until this is called, and create inflates whatever value is held here.
         */
        public void setLayoutView(int layout) {
            this.layout = layout;
        }

        public Dialog create() {
            return create(R.id.tv_update, R.id.tv_download, R.id.tv_time, R.id.tv_title,
                    R.id.btn_exit, R.id.btn_download, R.id.btn_back);
        }

        /**
         * Each call makes a new dialog and overwrites the view fields, so afterwards the getters
         * refer to this dialog's views only. An id that is absent from the layout leaves its field
         * null.
         */
        public Dialog create(int tv_updateId, int tv_downloadId, int tv_timeId, int tv_titleId,
                             int btn_exitId, int btn_downloadId, int btn_backId) {
            FloatDialog dialog = new FloatDialog(context);
            // Must come before setContentView, because Android rejects window features that are
            // requested after the content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Inflated without a parent, so the layout parameters of the XML root are not applied.
            View view = LayoutInflater.from(context).inflate(layout, null);
            dialog.setContentView(view);
            tv_update = view.findViewById(tv_updateId);
            tv_download = view.findViewById(tv_downloadId);
            tv_time = view.findViewById(tv_timeId);
            tv_title = view.findViewById(tv_titleId);
            btn_exit = view.findViewById(btn_exitId);
            btn_download = view.findViewById(btn_downloadId);
            btn_back = view.findViewById(btn_backId);
            return dialog;
        }

        /**
         * This and the other getters return null until create has run.
         */
        public TextView getBtn_exit() {
            return btn_exit;
        }

        public Button getBtn_download() {
            return btn_download;
        }

        public ImageView getBtn_back() {
            return btn_back;
        }

        public TextView getTv_time() {
            return tv_time;
        }

        public TextView getTv_title() {
            return tv_title;
        }

        public TextView getTv_update() {
            return tv_update;
        }

        public TextView getTv_download() {
            return tv_download;
        }
    }
}
