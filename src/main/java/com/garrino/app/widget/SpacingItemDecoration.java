/*
 * Gives every grid item the same small gap on its right and bottom edges.
 */
package com.garrino.app.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格项之间留 1dp 间隔，露出背景作为分隔线
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public SpacingItemDecoration(Context context) {
        // Rounding the density gives about 1dp in pixels; for example, density 2.75 gives 3px and
        // 0.75 gives 1px.
        spacing = Math.round(context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the right and bottom are offset, so the grid's left and top edges get no gap.
        outRect.set(0, 0, spacing, spacing);
    }
}
