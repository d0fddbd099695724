/*
 * Fragment base holding one lazily created progress dialog, plus title setters that act only once
 * the fragment's view exists. onStop hides the dialog and onDestroy drops it, so the next
 * showProgress builds a new one for the current activity.
 */
package com.garrino.app.base.view;

import android.text.TextUtils;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.garrino.app.application.APP;
import com.garrino.app.util.StringUtils;
import com.garrino.xiaosi.R;

public class BaseFragment extends Fragment
{
	protected ProgressDialog mProgressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	
	@Override
	public void onStop() {
		super.onStop();
		// Hidden on every stop so that a dialog tied to the activity window is not left showing
		// while the fragment is off screen.
		hideProgress();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mProgressDialog = null;
	}
	

	public void setTitleText(String str) {
		// getView() is null before the view is created and after it is destroyed, and the call is
		// then ignored.
		if (getView() != null) {
			TextView textView = (TextView) getView().findViewById(R.id.title);
			if (textView != null) {
				textView.setVisibility(View.VISIBLE);
				textView.setText(str);
			}
		}
	}

	public void setTitleText(int str) {
		if (getView() != null) {
			TextView textView = (TextView) getView().findViewById(R.id.title);
			if (textView != null) {
				textView.setVisibility(View.VISIBLE);
				textView.setText(str);
			}
		}
	}
	
	protected void createProgress(Context context) {
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	public void showProgress(String str) {
		if (mProgressDialog == null) {
			// Uses the hosting activity as the dialog's context.
			createProgress(getActivity());
		}

		if (TextUtils.isEmpty(str)) {
			str = APP.getInstance().getString(R.string.loading);
		}

		try {
			if(mProgressDialog != null)
			{
				if (!mProgressDialog.isShowing()) {
					mProgressDialog.setMessage(str);
					mProgressDialog.show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void hideProgress() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}
}
