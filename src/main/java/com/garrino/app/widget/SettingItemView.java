/*
 * Builds one settings row by inflating a layout with an icon, a title, a subtitle, a detail text
 * and an action icon into this LinearLayout. The two-argument constructor reads attributes from
 * the MenuItemView styleable, then calls init to find the views and bindData to apply the values
 * through the setters. Unlike MenuItemView, a null icon hides its view instead of showing a
 * default picture. Empty subtitle and detail text clear the view, while an empty title still
 * leaves the old text. Every setter needs init to have run.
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

public class SettingItemView extends LinearLayout {

	private Drawable icon;
	private Drawable actionIcon;
	private String detail;
	private String subTitle;
	private String title;

	private View contentView;
	private ImageView iconImage;
	private TextView titleText;
	private TextView subTitleText;
	private TextView detailText;
	private ImageView actionIconImage;

	public SettingItemView(Context context) {
		this(context, null);
	}

	public SettingItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		// This reads the MenuItemView styleable. Indices 0 to 3 are used as in MenuItemView, with
		// 4 as the subtitle and 5 as the detail; 2 is not read.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MenuItemView, 0, 0);
		icon = a.getDrawable(0);
		actionIcon = a.getDrawable(3);
		title = a.getString(1);
		subTitle = a.getString(4);
		detail = a.getString(5);
		a.recycle();
		init();
		// init must run first, since bindData goes through setters that write to the found views.
		bindData();
	}

	public SettingItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
	}

	private void init() {
		contentView = inflate(getContext(), R.layout.item_setting_menu, this);
		iconImage = (ImageView) contentView.findViewById(R.id.iconImage);
		titleText = (TextView) contentView.findViewById(R.id.titleText);
		subTitleText = (TextView) contentView.findViewById(R.id.subTitleText);
		detailText = (TextView) contentView.findViewById(R.id.detailText);
		actionIconImage = (ImageView) contentView.findViewById(R.id.actionIconImage);
	}

	private void bindData() {
		setIcon(icon);
		setTitleText(title);
		setSubTitleText(subTitle);
		setDetailText(detail);
		setActionIcon(actionIcon);
	}

	public void setTitleText(String text) {
		title = text;
		if (!TextUtils.isEmpty(text)) {
			titleText.setText(text);
		}
	}

	public void setTitleText(int resId) {
		// Zero or a negative id is ignored and changes neither the field nor the view.
		if (resId > 0) {
			title = getResources().getString(resId);
			titleText.setText(resId);
		}
	}
	
	public void setIcon(Drawable drawable) {
		icon = drawable;
		if (drawable != null) {
			iconImage.setImageDrawable(drawable);
			iconImage.setVisibility(View.VISIBLE);
		} else {
			// GONE removes the icon from layout, so the title moves into its space.
			iconImage.setVisibility(View.GONE);
		}
	}

	public void setSubTitleText(String text) {
		subTitle = text;
		if (!TextUtils.isEmpty(text)) {
			subTitleText.setText(text);
		} else {
			// The text is cleared instead of kept, so reusing a row never shows a stale subtitle.
			subTitleText.setText("");
		}
	}

	public void setDetailText(String text) {
		detail = text;
		if (!TextUtils.isEmpty(detail)) {
			detailText.setText(detail);
		} else {
			detailText.setText("");
		}
	}
	
	public void setDetailTextColor(int color){
		// The argument is a color resource id, which is resolved here, not a color value.
		detailText.setTextColor(getResources().getColor(color));
	}

	public void setActionIcon(Drawable drawable) {
		actionIcon = drawable;
		if (drawable != null) {
			actionIconImage.setImageDrawable(drawable);
			actionIconImage.setVisibility(View.VISIBLE);
		} else {
			actionIconImage.setVisibility(View.GONE);
		}
	}
	
	public void setActionIcon(int resId){
		// The resource is resolved and passed through setActionIcon, so the visibility rule still
		// applies.
		setActionIcon(getContext().getResources().getDrawable(resId));
	}
}
