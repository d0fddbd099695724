/*
 * Base activity that wires common screen behaviour when a subclass sets its layout. After
 * inflation it applies a tinted translucent status bar, makes the back button finish the activity,
 * then calls the subclass's initView and initData. It also offers title-bar setters that do
 * nothing when the layout lacks the view, and one reused progress dialog that onDestroy dismisses.
 */
package com.garrino.app.base.view;

import android.text.TextUtils;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrino.app.application.APP;
import com.garrino.app.util.StringUtils;
import com.garrino.app.util.ToastUtil;
import com.garrino.app.widget.StatusBarTintHelper;
import com.garrino.xiaosi.R;

public abstract class BaseActivity extends AppCompatActivity
{
	private ProgressDialog mProgressDialog;
	private ImageView mGuideView;
	private boolean translucentStatus = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView(final int layoutResID) {
		super.setContentView(layoutResID);

		// These run after super.setContentView so the views they look up exist; initView runs
		// before initData so that views found in initView are ready when initData runs.
		setTranslucentStatus();
		initTitleBar();
		initView();
		initData();
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setTranslucentStatus()
	{
		if (isTranslucentStatus()) {
			// Translucent status bar
			if (android.os.Build.VERSION.SDK_INT >= 19) {
				// The flag is added only on API 19 and above, where the platform defines it; the
				// tint is applied either way.
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			}

			StatusBarTintHelper tScompat = new StatusBarTintHelper(this);
			// enable status bar tint
			tScompat.setTintEnabled(true);
			tScompat.setTintColor(getResources().getColor(R.color.bg_title));

			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					ViewGroup mContentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
					View mChildView = mContentView.getChildAt(0);
					// Making the layout's root view fit system windows pads it below the
					// translucent status bar. The catch covers a layout with no child at index 0.
					mChildView.setFitsSystemWindows(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 子类重写决定是否是沉浸式状态栏
	 */
	protected boolean isTranslucentStatus(){
		return translucentStatus;
	}


	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before super.onDestroy so it does not stay showing on a window
		// that is being destroyed.
		hideProgress();
		super.onDestroy();
	}

	protected abstract void initData();

	protected abstract void initView();


	private void initTitleBar() {

		ImageView backBtn = (ImageView) findViewById(R.id.back);
		if (backBtn != null) {
			backBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	public void showBackBtn(boolean isShow){
		ImageView backBtn = (ImageView) findViewById(R.id.back);
		if(backBtn != null) {
			backBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}

	public void showMenuBtn(boolean isShow){
		ImageView menuBtn = (ImageView) findViewById(R.id.menu);
		if(menuBtn != null) {
			menuBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}

	public void setTitleText(String str) {
		TextView textView = (TextView) findViewById(R.id.title);
		if (textView != null) {
			textView.setVisibility(View.VISIBLE);
			textView.setText(str);
		}
	}

	public void setTitleText(int str) {
		TextView textView = (TextView) findViewById(R.id.title);
		if (textView != null) {
			textView.setVisibility(View.VISIBLE);
			textView.setText(str);
		}
	}

	public void setTitleBarBg(int resId){
		View titleBarView = findViewById(R.id.titleBar);
		if(titleBarView != null){
			// resId is a color resource id, resolved here, whereas setTitleTextColor takes an
			// already resolved color value.
			titleBarView.setBackgroundColor(getResources().getColor(resId));
		}
	}

	public void setBackBtnBg(int resId){
		ImageView backBtn = (ImageView) findViewById(R.id.back);
		if(backBtn != null){
			backBtn.setImageResource(resId);
		}
	}

	public void setTitleTextColor(int color){
		TextView textView = (TextView) findViewById(R.id.title);
		if (textView != null) {
			textView.setTextColor(color);
		}
	}

    protected void createProgress(Context context) {
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 显示进度对话框<br>
	 * <br>
	 * 避免多次创建多个对话框
	 */
    public void showProgress() {
		showProgress(APP.getInstance().getString(R.string.please_wait));
	}

    public void showProgress(String str) {
		// One dialog is created on first use and reused. If it is already showing, the call
		// returns without changing its message.
		if (mProgressDialog == null) {
			createProgress(this);
		}

		// A null or empty message falls back to the loading string, while the no-argument overload
		// passes the please-wait string instead.
		if (TextUtils.isEmpty(str)) {
			str = APP.getInstance().getString(R.string.loading);
		}

		// show() can throw when the activity's window is no longer valid, so errors are printed
		// and ignored.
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

    protected void onDataException() {
		// Shows a data-error toast and then closes the screen.
		ToastUtil.show("数据异常");
		finish();
	}

    private void addGuideView(int resId) {
		ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
		// Inflated without attaching so it can be added on top below; the given image covers the
		// content until tapped.
		mGuideView = (ImageView) LayoutInflater.from(this).inflate(R.layout.view_guide, content, false);
		mGuideView.setImageResource(resId);
		mGuideView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				removeGuideView();
			}
		});

		if (content instanceof FrameLayout) {
			FrameLayout contentFL = (FrameLayout) content;
			// An index equal to the child count appends it last, so it draws above all other
			// children. Content that is not a FrameLayout gets no overlay.
			contentFL.addView(mGuideView, contentFL.getChildCount());
		}
	}

    private void removeGuideView() {
		// The parent check makes a second tap, or a call when no overlay was added, do nothing.
		if (mGuideView != null && mGuideView.getParent() != null) {
			ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
			try {
				content.removeView(mGuideView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
