// Stand-in for EasyRecyclerView's SpaceDecoration: an even gap of the given pixels between the items
// of a list or grid (half of it on each side of every item).
package com.jude.easyrecyclerview.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceDecoration extends RecyclerView.ItemDecoration {
    private final int half;

    public SpaceDecoration(int space) { half = space / 2; }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(half, half, half, half);
    }
}
