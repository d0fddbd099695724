/*
 * A RelativeLayout that paints its own background as a filled, outlined box with a triangular
 * notch on its top edge pointing at the horizontal center of a sibling view. The sibling's id and
 * both colors come from XML attributes or setters. Top padding reserves room for the notch so
 * children sit below it. Each draw looks the sibling up in the parent and recomputes the notch
 * position from both views' current x values.
 */
package com.garrino.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.garrino.xiaosi.R;

public class TriangleIndicatorView extends RelativeLayout {

    private static final int indicatorHeight = 10;
    private static final int indicatorWidth = 20;
    private int borderColor;
    private int backgroundColor;

    //三角形中点所在的中心view
    private int relativedViewId;

    public TriangleIndicatorView(Context context) {
        this(context, null);
    }

    public TriangleIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TriangleIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TriangleIndicatorView, 0, 0);
        // Styleable index 0 is the sibling id, 1 the border color and 2 the fill color; both
        // colors fall back to the same light gray.
        borderColor = a.getColor(1, context.getResources().getColor(R.color.bg_main_light_gray));
        backgroundColor = a.getColor(2, context.getResources().getColor(R.color.bg_main_light_gray));
        // -1 when the attribute is missing; drawing needs an id that resolves to a view in the
        // parent.
        relativedViewId=a.getResourceId(0,-1);
        a.recycle();
        init();
    }

    private void init() {
        // ViewGroups skip onDraw by default, so without this the shape would never be painted.
        setWillNotDraw(false);
        // Adds indicatorHeight (10 px, not scaled by density) to the top padding so children do
        // not overlap the notch.
        setPadding(getPaddingLeft(), getPaddingTop() + indicatorHeight, getPaddingRight(), getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
    }

    @SuppressLint("NewApi")
    private void drawBackground(Canvas canvas) {

        View relativedView=((View)getParent()).findViewById(relativedViewId);

        float relativedX=relativedView.getX();
        float relativedY=relativedView.getY();
        int relativedViewWidth=relativedView.getWidth();
        int relativedViewHeight=relativedView.getHeight();

        //画布边界
        int xRight=getWidth()-1;
        // Edges are inset by one pixel so the 1 px stroke on the right and bottom stays inside the
        // canvas.
        int yBottom=getHeight()-1;
        float x=getX();
        float y=getY();

        //箭头顶点
        int offset=(int)(relativedX-x+relativedViewWidth/2);
        Point p1=new Point(offset,0);
        // With offset 110 the notch base runs from (100,10) to (120,10) and its apex is (110,0).
        Point p2=new Point(p1.x-indicatorWidth/2,indicatorHeight);
        Point p3=new Point(p2.x+indicatorWidth,indicatorHeight);
        Point p4=new Point(0,indicatorHeight);
        Point p5=new Point(0,yBottom);
        Point p6=new Point(xRight,yBottom);
        Point p7=new Point(xRight,indicatorHeight);

        //带三角箭头的外框
        Path path = new Path();
        // The outline goes apex, left base point, top-left, bottom-left, bottom-right, top-right,
        // right base point and back, so the notch is part of one closed shape.
        path.moveTo(p1.x,p1.y);
        path.lineTo(p2.x,p2.y);
        path.lineTo(p4.x,p4.y);
        path.lineTo(p5.x,p5.y);
        path.lineTo(p6.x,p6.y);
        path.lineTo(p7.x,p7.y);
        path.lineTo(p3.x,p3.y);
        path.lineTo(p1.x,p1.y);

        //填充
        Paint p = new Paint();
        p.setColor(backgroundColor);
        p.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, p);

        //边框
        Paint border = new Paint();
        border.setColor(borderColor);
        border.setStrokeWidth(1);
        border.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, border);
    }


    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public int getRelativedViewId() {
        return relativedViewId;
    }

    public void setRelativedViewId(int relativedViewId) {
        this.relativedViewId = relativedViewId;
    }


}
