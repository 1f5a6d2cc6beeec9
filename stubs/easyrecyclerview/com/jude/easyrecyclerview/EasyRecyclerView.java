// Stand-in for EasyRecyclerView (com.jude:easyrecyclerview): a RecyclerView inside a pull-to-refresh
// SwipeRefreshLayout, with the members the app calls.
package com.jude.easyrecyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

public class EasyRecyclerView extends FrameLayout {
    private final SwipeRefreshLayout swipe;
    private final RecyclerView recycler;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    /** Ends the refresh whenever the adapter's data changes, as the library's list does. */
    private final RecyclerView.AdapterDataObserver refreshEnder = new RecyclerView.AdapterDataObserver() {
        @Override public void onChanged() { setRefreshing(false); }
        @Override public void onItemRangeChanged(int start, int count) { setRefreshing(false); }
        @Override public void onItemRangeInserted(int start, int count) { setRefreshing(false); }
        @Override public void onItemRangeRemoved(int start, int count) { setRefreshing(false); }
        @Override public void onItemRangeMoved(int from, int to, int count) { setRefreshing(false); }
    };

    public EasyRecyclerView(Context context) {
        super(context);
        swipe = new SwipeRefreshLayout(context);
        recycler = new RecyclerView(context);
        swipe.addView(recycler, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(swipe, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public RecyclerView getRecyclerView() { return recycler; }

    /**
     * Both setRefreshing forms act at once here. EasyRecyclerView posts the change, and any
     * listener call, to its refresh layout, so there they come after the caller returns.
     */
    public void setRefreshing(boolean refreshing) { swipe.setRefreshing(refreshing); }

    /** With notify, starting a refresh also runs the refresh listener, as a pull does. */
    public void setRefreshing(boolean refreshing, boolean notify) {
        swipe.setRefreshing(refreshing);
        if (refreshing && notify && refreshListener != null) refreshListener.onRefresh();
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        refreshListener = listener;
        swipe.setOnRefreshListener(listener);
    }

    public RecyclerView.LayoutManager getLayoutManager() { return recycler.getLayoutManager(); }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) { recycler.setLayoutManager(layoutManager); }

    public RecyclerView.Adapter getAdapter() { return recycler.getAdapter(); }

    public void setAdapter(RecyclerView.Adapter adapter) {
        if (recycler.getAdapter() != null) recycler.getAdapter().unregisterAdapterDataObserver(refreshEnder);
        if (adapter != null) adapter.registerAdapterDataObserver(refreshEnder);
        recycler.setAdapter(adapter);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) { recycler.addItemDecoration(decoration); }
}
