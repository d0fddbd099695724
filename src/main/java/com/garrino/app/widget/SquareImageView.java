/*
 * Makes an ImageView exactly as tall as it is wide.
 */
package com.garrino.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 自动根据图片宽度设置高度的正方形imageview
 */
public class SquareImageView extends ImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Reuses the measured width as the height and ignores the height spec; a measured width of
        // 300 px yields 300 x 300.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
