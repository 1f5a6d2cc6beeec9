// Stand-in for EasyRecyclerView's BaseViewHolder: a ViewHolder that RecyclerArrayAdapter hands each bound item.
package com.jude.easyrecyclerview.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) { super(itemView); }

    public void setData(T data) { }
}
