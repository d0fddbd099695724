/*
 * Dialog base that shows centred and passes progress display to its host when created with a
 * BaseActivity context. With any other context, the progress methods do nothing.
 */
package com.garrino.app.base.view;

import android.content.Context;
import android.view.Gravity;

import in.teze.widget.TzDialog;

public class BaseDialog extends TzDialog {

	private BaseActivity mActivity;
	
	protected OnOkButtonClickListener onOkbuttonClickListener;
	
	public void setOnOkbuttonClickListener(OnOkButtonClickListener onOkbuttonClickListener)
	{
		this.onOkbuttonClickListener = onOkbuttonClickListener;
	}

	public BaseDialog(Context context) {
		super(context);
		if(context instanceof BaseActivity)
		{
			mActivity = (BaseActivity) context;
		}
	}
	
	protected void showProgress()
	{
		if(mActivity != null)
		{
			mActivity.showProgress();
		}
	}
	
	protected void hideProgress()
	{
		if(mActivity != null)
		{
			mActivity.hideProgress();
		}
	}
	
	@Override
	public void show() {
		// The two -2 values equal ViewGroup.LayoutParams.WRAP_CONTENT.
		super.show(Gravity.CENTER, -2, -2);
	}
	
	/**
	 * 确定按钮点击监听器
	 */
	public static interface OnOkButtonClickListener
	{
		/**
		 * 点击
		 */
		public void onOkClick();
	}

}
