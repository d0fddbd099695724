/*
 * A pull-to-refresh list whose only change is in measuring. It reports the full height of its rows
 * so it can sit inside a scrolling parent; the constructors only forward to the superclass.
 */
package com.garrino.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import in.teze.pulltorefresh.library.PullToRefreshBase;
import in.teze.pulltorefresh.library.PullToRefreshListView;

public class PtrListViewInScroll extends PullToRefreshListView {

	public PtrListViewInScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PtrListViewInScroll(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.AnimationStyle style) {
		super(context, mode, style);
	}

	public PtrListViewInScroll(Context context, PullToRefreshBase.Mode mode) {
		super(context, mode);
	}

	public PtrListViewInScroll(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// measure with unbounded height so all rows show inside a scroll container
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The shift keeps the size within the bits MeasureSpec leaves for size. With AT_MOST, the
		// list sums its rows' heights up to that bound.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
