// Stand-in for EasyRecyclerView's RecyclerArrayAdapter: a list adapter with header and footer rows and
// a "more" row at its end that asks for the next page when it shows (or a "no more" row once stopped).
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    public interface ItemView {
        View onCreateView(ViewGroup parent);
        void onBindView(View headerView);
    }
    public interface OnLoadMoreListener { void onLoadMore(); }
    public interface OnMoreListener { void onMoreShow(); void onMoreClick(); }
    public interface OnItemClickListener { void onItemClick(int position); }

    private static final int HEADER = 0x40000000, FOOTER = 0x50000000, MORE = 0x60000000, NO_MORE = 0x60000001;
    private static final int STATE_NONE = 0, STATE_MORE = 1, STATE_NO_MORE = 2, STATE_PAUSED = 3;

    protected List<T> mObjects;
    protected ArrayList<ItemView> headers = new ArrayList<>();
    protected ArrayList<ItemView> footers = new ArrayList<>();
    private boolean notifyOnChange = true;
    private int moreLayout, noMoreLayout, state = STATE_NONE;
    private View noMoreView;
    private OnLoadMoreListener loadMoreListener;
    private OnMoreListener moreListener;
    private OnItemClickListener itemClickListener;

    /**
     * The context argument is ignored in this stub, whereas EasyRecyclerView's
     * RecyclerArrayAdapter keeps it and returns it from getContext().
     */
    public RecyclerArrayAdapter(Context context, List<T> objects) {
        mObjects = new ArrayList<>(objects);
    }

    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    public int getViewType(int position) { return 0; }

    public T getItem(int position) { return mObjects.get(position); }

    public void addHeader(ItemView view) { headers.add(view); notifyDataSetChanged(); }

    public void setMore(int layoutRes, OnLoadMoreListener listener) { moreLayout = layoutRes; loadMoreListener = listener; }

    public void setMore(int layoutRes, OnMoreListener listener) { moreLayout = layoutRes; moreListener = listener; }

    public void setNoMore(int layoutRes) { noMoreLayout = layoutRes; noMoreView = null; }

    public void setNoMore(View view) { noMoreView = view; noMoreLayout = 0; }

    /** Ends loading: the "more" row gives way to the "no more" row, if there is one. */
    public void stopMore() { state = STATE_NO_MORE; notifyDataSetChanged(); }

    /** Pauses loading after a failed page: the "more" row goes (this stand-in has no error row) until data is added again. */
    public void pauseMore() { state = STATE_PAUSED; notifyDataSetChanged(); }

    public void setOnItemClickListener(OnItemClickListener listener) { itemClickListener = listener; }

    public void setNotifyOnChange(boolean notify) { notifyOnChange = notify; }

    public void addAll(Collection<? extends T> collection) {
        mObjects.addAll(collection);
        if (!collection.isEmpty() && (loadMoreListener != null || moreListener != null)) state = STATE_MORE;
        if (notifyOnChange) notifyDataSetChanged();
    }

    public void clear() {
        mObjects.clear();
        state = STATE_NONE;
        if (notifyOnChange) notifyDataSetChanged();
    }

    private int endRowType() {
        if (state == STATE_MORE && moreLayout != 0 && !mObjects.isEmpty()) return MORE;
        if (state == STATE_NO_MORE && (noMoreLayout != 0 || noMoreView != null)) return NO_MORE;
        return 0;
    }

    @Override
    public int getItemCount() {
        return headers.size() + mObjects.size() + footers.size() + (endRowType() != 0 ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) return HEADER + position;
        position -= headers.size();
        if (position < mObjects.size()) return getViewType(position);
        position -= mObjects.size();
        return position < footers.size() ? FOOTER + position : endRowType();
    }

    private boolean isOwnRow(int viewType) { return viewType >= HEADER && viewType <= NO_MORE; }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (!isOwnRow(viewType)) return OnCreateViewHolder(parent, viewType);
        View v;
        if (viewType == NO_MORE && noMoreView != null) {
            v = noMoreView;
            if (v.getParent() != null) ((ViewGroup) v.getParent()).removeView(v);
        } else if (viewType >= MORE) {
            v = LayoutInflater.from(parent.getContext()).inflate(viewType == MORE ? moreLayout : noMoreLayout, parent, false);
        } else {
            v = (viewType >= FOOTER ? footers.get(viewType - FOOTER) : headers.get(viewType - HEADER)).onCreateView(parent);
        }
        return new BaseViewHolder<Object>(v);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        int type = holder.getItemViewType();
        if (type == MORE) {
            holder.itemView.setOnClickListener(v -> { if (moreListener != null) moreListener.onMoreClick(); });
            // Posted, so the listener runs outside the list's layout pass.
            holder.itemView.post(() -> {
                if (state != STATE_MORE) return;
                if (loadMoreListener != null) loadMoreListener.onLoadMore();
                if (moreListener != null) moreListener.onMoreShow();
            });
        } else if (type >= HEADER && type < MORE) {
            (type >= FOOTER ? footers.get(type - FOOTER) : headers.get(type - HEADER)).onBindView(holder.itemView);
        } else if (type != NO_MORE) {
            holder.setData(getItem(position - headers.size()));
            if (itemClickListener != null)
                holder.itemView.setOnClickListener(v -> itemClickListener.onItemClick(holder.getAdapterPosition() - headers.size()));
        }
    }

    public GridSpanSizeLookup obtainGridSpanSizeLookUp(int maxCount) { return new GridSpanSizeLookup(maxCount); }

    /** Header, footer and more rows take a whole grid row; items take one cell. */
    public class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        private final int maxCount;

        public GridSpanSizeLookup(int maxCount) { this.maxCount = maxCount; }

        @Override
        public int getSpanSize(int position) { return isOwnRow(getItemViewType(position)) ? maxCount : 1; }
    }
}
