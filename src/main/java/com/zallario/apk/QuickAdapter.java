/*
 * Generic RecyclerView adapter over a list kept by reference. Subclasses supply the layout for
 * each view type and fill a BaseHolder in convert, so edits to the caller's list show after a
 * notify call.
 */
package com.zallario.apk;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public abstract class QuickAdapter<T> extends RecyclerView.Adapter<BaseHolder> {
    private List<T> mDatas;
    public QuickAdapter(List<T> datas){
        mDatas = datas;
    }

    public abstract void convert(BaseHolder holder,T item,int position);

    public abstract int getLayoutId(int itemType);

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return BaseHolder.get(parent,getLayoutId(viewType));
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        // Passes the item at this position straight to the subclass's convert.
        convert(holder,mDatas.get(position),position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }
}
