/*
 * A ListView whose only change is measuring with a large AT_MOST height, so it reports the total
 * height of its rows inside a scrolling parent.
 */
package com.garrino.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ScrollListView extends ListView {

	public ScrollListView(Context context) {
		super(context);
	}

	public ScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// measure with unbounded height so all rows show inside a scroll container
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// With AT_MOST, ListView measures its rows and reports their summed height, capped at this
		// bound.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
