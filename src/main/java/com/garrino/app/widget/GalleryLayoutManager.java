/*
 * LinearLayoutManager that exposes the last visible position; getLastVisiblePosition returns
 * RecyclerView.NO_POSITION when no item is visible.
 */
package com.garrino.app.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class GalleryLayoutManager extends LinearLayoutManager {

    public GalleryLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public int getLastVisiblePosition() {
        return findLastVisibleItemPosition();
    }
}
