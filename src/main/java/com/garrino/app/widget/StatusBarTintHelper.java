/*
 * Adds a full-width view at the top of the window's decor view, sized to the system status bar
 * height, and lets callers show it and set its color.
 */
package com.garrino.app.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 透明状态栏下，在状态栏位置放一块着色的 View
 */
public class StatusBarTintHelper {

    private final View mTintView;

    public StatusBarTintHelper(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        int height = 0;
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimen, which leaves the view at
        // height 0.
        if (resId > 0) {
            height = activity.getResources().getDimensionPixelSize(resId);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.gravity = Gravity.TOP;
        mTintView = new View(activity);
        mTintView.setLayoutParams(params);
        // The view starts hidden; setTintEnabled(true) must be called to show it.
        mTintView.setVisibility(View.GONE);
        decorView.addView(mTintView);
    }

    public void setTintEnabled(boolean enabled) {
        mTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Takes a color value, not a resource id.
     */
    public void setTintColor(int color) {
        mTintView.setBackgroundColor(color);
    }
}
