/*
 * A RadioButton that draws one extra drawable after its text in onDraw. The drawable comes from an
 * XML attribute or from setRightImage, and removeRightImage takes it away. Both setters call
 * invalidate so the next draw shows the change.
 */
package com.garrino.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;

import com.garrino.xiaosi.R;

public class RightImageRadioButton extends RadioButton {

	private Drawable rightImage;

	private OnRightImageClickListener mOnRightImageClickListener;

	public void setOnRightImageClickListener(OnRightImageClickListener onRightImageClickListener) {
		this.mOnRightImageClickListener = onRightImageClickListener;
	}

	public interface OnRightImageClickListener {

	}
	public RightImageRadioButton(Context context) {
		this(context, null);
	}

	public RightImageRadioButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RightImageRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RightImageRadioButton, 0, 0);
		// Index 0 of R.styleable.RightImageRadioButton supplies the image; it stays null when the
		// attribute is absent.
		rightImage = a.getDrawable(0);
		a.recycle();
	}

	public void setRightImage(int resId){
		rightImage = getContext().getResources().getDrawable(resId);
		invalidate();
	}
	
	public void removeRightImage(){
		rightImage = null;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (rightImage != null) {
			// The image takes the button's drawable state, so a selector drawable follows the
			// checked and pressed states.
			rightImage.setState(getDrawableState());
			// Only centered and bottom gravity move the image; any other vertical gravity keeps
			// top at 0.
			final int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
			final int height = rightImage.getIntrinsicHeight();

			int top = 0;

		switch (verticalGravity) {
		case Gravity.CENTER_VERTICAL:
			top = (getHeight() - height) / 2 - 6;
			break;
		case Gravity.BOTTOM:
			top = getHeight() - height;
			break;
			}
			// place the image just after the centered text
			int left = getCompoundDrawablePadding() + (getWidth() - rightImage.getIntrinsicWidth() + new Float(
										getLayout().getLineWidth(0)).intValue()) / 2;
			int right = left + rightImage.getIntrinsicWidth();
			int bottom = top + height;
			rightImage.setBounds(left, top, right, bottom);
			rightImage.draw(canvas);
		}
	}

}
