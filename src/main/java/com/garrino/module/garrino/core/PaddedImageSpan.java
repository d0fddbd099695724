/*
 * Draws a bitmap inline in text with blank padding on both sides and an optional fixed box size.
 * getDrawable sets the size, getSize widens the reserved slot by twice the padding, and draw
 * shifts the image right by one padding so it sits centred in that slot.
 */
package com.garrino.module.garrino.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class PaddedImageSpan extends ImageSpan{

    private int padding = 0;
    private int boundHeight = -1;
    private int boundWidth = -1;

    public PaddedImageSpan(Context context, Bitmap b, int padding, int width, int height) {
        super(context, b);
        this.padding = padding;
        this.boundWidth = width;
        this.boundHeight = height;
    }

    @Override
    public Drawable getDrawable() {

        Drawable d = super.getDrawable();

        // Integer math truncates: width 60 with a 200x100 bitmap gives 60*100/200 = 30. The result
        // is stored in the field, so once it is positive later calls skip this step.
        if (boundHeight <= 0){
            // 按宽度等比例计算高度
            boundHeight = boundWidth * d.getIntrinsicHeight() / d.getIntrinsicWidth();
        }

        if (boundHeight > 0 || boundWidth > 0) {
            // Only the right and bottom edges are changed; left and top keep their current values.
            Rect rect = d.getBounds();
            if (boundHeight > 0) {
                rect.bottom = boundHeight;
            }
            if (boundWidth > 0) {
                rect.right = boundWidth;
            }
            d.setBounds(rect);
        }
        return d;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {

        return super.getSize(paint, text, start, end, fm) + padding * 2;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     Paint paint) {
        super.draw(canvas, text, start, end, x + padding, top, y, bottom, paint);

    }

}
