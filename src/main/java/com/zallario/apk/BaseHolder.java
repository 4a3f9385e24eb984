/*
 * Caches each child view it looks up by id, so rebinding a recycled row does not search the view
 * tree again.
 */
package com.zallario.apk;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewHolder for QuickAdapter: inflates the item layout and finds its views by id.
 */
public class BaseHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> mViews = new SparseArray<>();

    public BaseHolder(View itemView) {
        super(itemView);
    }

    /**
     * Inflated with attachToRoot false, because RecyclerView adds the view itself while the
     * parent's layout params still apply.
     */
    public static BaseHolder get(ViewGroup parent, int layoutId) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new BaseHolder(view);
    }

    public View getView(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            // A missing id caches null, so each later lookup for it searches again.
            mViews.put(id, view);
        }
        return view;
    }
}
