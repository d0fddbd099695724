/*
 * GridLayoutManager with spanCount columns; returning false from canScrollVertically stops the
 * RecyclerView from ever scrolling vertically by itself.
 */
package com.garrino.app.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * 固定列数、随内容撑开高度的网格（不自行滚动，嵌在可滚动的页面中）
 */
public class FixedColumnLayoutManager extends GridLayoutManager {

    public FixedColumnLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
