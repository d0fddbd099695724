/*
 * Builds one menu row by inflating a layout with an icon, a title, a message-count text and a
 * trailing action icon into this LinearLayout, then filling them from XML attributes. The
 * two-argument constructor reads the styled attributes, calls init to inflate and find the child
 * views, then calls bindData, which pushes each stored value through its public setter. The
 * setters write straight to the found views, so they work only after init has run.
 */
package com.garrino.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrino.xiaosi.R;

public class MenuItemView extends LinearLayout {

	private Drawable icon;
	private Drawable actionIcon;
	private String msgCount;
	private String title;

	private View contentView;
	private ImageView iconImage;
	private TextView titleText;
	private TextView msgCountText;
	private ImageView actionIconImage;

	public MenuItemView(Context context) {
		this(context, null);
	}

	public MenuItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		// Indices are positions in R.styleable.MenuItemView; the reads show 0 as the icon, 1 as
		// the title, 2 as the message count and 3 as the action icon. No attribute may be read
		// after recycle.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MenuItemView, 0, 0);
		icon = a.getDrawable(0);
		actionIcon = a.getDrawable(3);
		msgCount = a.getString(2);
		this.title = a.getString(1);
		a.recycle();
		// init must come before bindData, because every setter that bindData calls dereferences a
		// view that init looks up.
		init();
		bindData();
	}

	public MenuItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
	}

	private void init() {
		contentView = inflate(getContext(), R.layout.item_content_menu, this);
		iconImage = (ImageView) contentView.findViewById(R.id.iconImage);
		titleText = (TextView) contentView.findViewById(R.id.titleText);
		msgCountText = (TextView) contentView.findViewById(R.id.subTitleText);
		actionIconImage = (ImageView) contentView.findViewById(R.id.actionIconImage);
	}

	private void bindData() {
		setIcon(icon);
		setTitleText(title);
		setMsgCountText(msgCount);
		setActionIcon(actionIcon);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

	}

	/**
	 * A null drawable shows the ic_arrow_right resource in its place, while the field still keeps
	 * null.
	 */
	public void setActionIcon(Drawable drawable) {
		actionIcon = drawable;
		if (drawable != null) {
			actionIconImage.setImageDrawable(drawable);
		} else {
			actionIconImage.setImageResource(R.drawable.ic_arrow_right);
		}
	}

	/**
	 * The listener goes on the action icon only, so taps elsewhere on the row do not reach it.
	 */
	public void setActionOnClickListener(View.OnClickListener onClickListener) {
		actionIconImage.setOnClickListener(onClickListener);
	}

	public void setTitleText(String text) {
		title = text;
		// A null or empty title updates the field but leaves the text already shown in the view.
		if (!TextUtils.isEmpty(text)) {
			titleText.setText(text);
		}
	}

	public void setIcon(Drawable drawable) {
		icon = drawable;
		if (drawable != null) {
			iconImage.setImageDrawable(drawable);
		} else {
			iconImage.setImageResource(R.drawable.ic_xiaosi);
		}
	}

	public void setMsgCountText(String text) {
		msgCount = text;
		// As with the title, an empty or null count keeps the previously shown text.
		if (!TextUtils.isEmpty(text)) {
			msgCountText.setText(text);
		}
	}
}
