/*
 * First step of a transfer: the user types the recipient's account. The entry must be non-empty,
 * differ from the user's own mobile number and parse as a long. That number is looked up through
 * UserApi.getUserInfo. The returned User and the typed text are then passed to
 * TransferSecondStepActivity. A RESULT_OK from that step is passed on to this activity's caller
 * and closes this screen, so a finished transfer unwinds the whole chain of steps.
 */
package com.garrino.module.more.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garrino.app.application.UserSession;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.module.common.api.UserApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.User;
import com.garrino.xiaosi.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 转账第一步
 */
public class TransferFirstStepActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText mAccountText;
	private Button nextButton;
	/**
	 * Request code for the second step; only results that carry it are forwarded.
	 */
	private static final int REQUEST_CODE_SECOND_STEP = 1;
	private UserApi mUserService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer_first_step);
	}

	@Override
	protected void initView() {
		mAccountText = (EditText) findViewById(R.id.accountText);
		nextButton = (Button) findViewById(R.id.nextButton);
		nextButton.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		showBackBtn(true);
		setTitleText(R.string.title_activity_transfer_first_step);
		mUserService = RetrofitHelper.getAdapter().create(UserApi.class);
	}

	public static void startForResult(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, TransferFirstStepActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void start(Context ctx) {
		Intent intent = new Intent(ctx, TransferFirstStepActivity.class);
		// Starting an activity from a context that is not an Activity requires the new-task flag.
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful second step closes this screen. Backing out of the second step returns
		// here with the account still filled in.
		if (requestCode == REQUEST_CODE_SECOND_STEP) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.nextButton:
			onNextButtonClick();
			break;
		}
	}

	private void onNextButtonClick() {
		// Whitespace around the entry is trimmed, so an entry of only spaces counts as empty.
		final String account = mAccountText.getText().toString().trim();
		if (account.length() == 0) {
			new AlertDialog.Builder(this).setMessage("请输入对方账号")
					.setPositiveButton("好的", null).show();
			return;
		}
		// The check compares text against the session user's mobile before any parsing. Only an
		// exact match of the typed characters is refused.
		if (UserSession.getUser().mobile.equals(account)) {
			new AlertDialog.Builder(this).setMessage("不能转账给自己")
					.setPositiveButton("好的", null).show();
			return;
		}
		long mobile;
		try {
			// Letters, symbols or a value beyond the range of long throw NumberFormatException and
			// show the invalid-number message.
			mobile = Long.parseLong(account);
		} catch (NumberFormatException e) {
			new AlertDialog.Builder(this).setMessage("请输入正确的手机号")
					.setPositiveButton("好的", null).show();
			return;
		}
		showProgress();
		mUserService.getUserInfo(mobile, 2,
				new Callback<User>() {

					@Override
					public void success(User user, Response response) {
						onUserReceived(user, response);
					}

					public void onUserReceived(User user, Response response) {
						hideProgress();
						// The typed string is passed along together with the user that the lookup
						// returned.
						TransferSecondStepActivity.startForResult(
								TransferFirstStepActivity.this, user, account,
								REQUEST_CODE_SECOND_STEP);
					}

					@Override
					public void failure(RetrofitError error) {
						hideProgress();
						RetrofitHelper.handleErrorWithMessage(error, "网络异常");
					}

				});

	}
}
