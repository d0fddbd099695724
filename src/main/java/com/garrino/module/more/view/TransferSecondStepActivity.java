/*
 * Second step of a transfer: shows the sender's and recipient's avatars and the recipient's name,
 * then checks the amount and an optional message. The recipient User and the typed mobile arrive
 * as intent extras and are read before the layout is set. A valid amount that the session user's
 * cached balance covers becomes a TransferRequest. That request is signed with the user's key and
 * sent to TransferThirdStepActivity for password confirmation. A RESULT_OK from the third step is
 * forwarded to this activity's caller and closes this screen.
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
import android.widget.TextView;

import com.garrino.app.application.UserSession;
import com.garrino.app.base.util.ImageUtils;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.util.SignUtil;
import com.garrino.app.util.StringUtils;
import com.garrino.module.common.model.TransferRequest;
import com.garrino.module.common.model.User;
import com.garrino.xiaosi.R;

import in.teze.widget.CircleImageView;

import java.math.BigDecimal;

public class TransferSecondStepActivity extends BaseActivity implements
		View.OnClickListener {

	private CircleImageView mSelfHeader;
	private CircleImageView mTransferToHeader;
	private TextView mTransferToName;
	private TextView mTransferToAccount;
	private EditText mMoneyEdit;
	private EditText mMessageEdit;
	private Button nextButton;
	/**
	 * These extra keys are shared by both starters and by getIntentData. A key used on one side
	 * has to match the other for the hand-off to work.
	 */
	public static final String EXTRA_USER = "extra_user";
	private User mTransferToUser;
	private static final int REQUEST_CODE_THIRD_STEP = 1;
	private String mMobile;
	public static final String EXTRA_MOBILE = "extra_mobile";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras are read before setContentView so that initData can use mTransferToUser. A
		// missing user is handed to onDataException.
		getIntentData();
		setContentView(R.layout.activity_transfer_second_step);
	}

	private void getIntentData() {
		try {
			mTransferToUser = (User) getIntent().getSerializableExtra(
					EXTRA_USER);
			mMobile = getIntent().getStringExtra(EXTRA_MOBILE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mTransferToUser == null) {
			onDataException();
		}
	}

	@Override
	protected void initView() {
		mSelfHeader = (CircleImageView) findViewById(R.id.selfHeader);
		mTransferToHeader = (CircleImageView) findViewById(R.id.transferToHeader);
		mTransferToName = (TextView) findViewById(R.id.transferToName);
		mTransferToAccount = (TextView) findViewById(R.id.transferToAccount);
		mMoneyEdit = (EditText) findViewById(R.id.moneyEdit);
		mMessageEdit = (EditText) findViewById(R.id.messageEdit);
		nextButton = (Button) findViewById(R.id.nextButton);
		nextButton.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		showBackBtn(true);
		setTitleText(R.string.title_activity_transfer_second_step);
		ImageUtils.displayUrlCropped(UserSession.getUser().avatar,
				mSelfHeader, R.drawable.ic_head_default_large);
		ImageUtils.displayUrlCropped(mTransferToUser.avatar,
				mTransferToHeader, R.drawable.ic_head_default_large);
		mTransferToName.setText("转给" + mTransferToUser.uname);
		try {
			// If adviser is null this access throws. Catching the exception keeps the rest of the
			// screen filled and leaves this text as the layout set it.
			mTransferToAccount
					.setText(StringUtils.nullToEmpty(mTransferToUser.adviser.name));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void startForResult(Activity activity, User transferTo,
			String mobile, int requestCode) {
		Intent intent = new Intent(activity, TransferSecondStepActivity.class);
		intent.putExtra(EXTRA_USER, transferTo);
		intent.putExtra(EXTRA_MOBILE, mobile);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void start(Context ctx, User transferTo, String mobile) {
		Intent intent = new Intent(ctx, TransferSecondStepActivity.class);
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtra(EXTRA_USER, transferTo);
		intent.putExtra(EXTRA_MOBILE, mobile);
		ctx.startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Works the same way as the first step: only RESULT_OK closes this screen and reports
		// success upward.
		if (requestCode == REQUEST_CODE_THIRD_STEP) {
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
		final String money = mMoneyEdit.getText().toString().trim();
		if (money.length() == 0) {
			new AlertDialog.Builder(this).setMessage("请输入转账金额")
					.setPositiveButton("好的", null).show();
			return;
		}
		float f;
		try {
			// The amount is cut, not rounded, to one decimal. For example, "12.39" becomes 12.3,
			// and "0.05" becomes 0.0, which the next check rejects. Text that BigDecimal cannot
			// parse throws NumberFormatException.
			f = new BigDecimal(money).setScale(1, BigDecimal.ROUND_DOWN)
					.floatValue();
		} catch (NumberFormatException e) {
			new AlertDialog.Builder(this).setMessage("请输入正确的转账金额")
					.setPositiveButton("好的", null).show();
			return;
		}
		// Rejects zero, negative entries and amounts that were cut down to zero.
		if (f <= 0) {
			new AlertDialog.Builder(this).setMessage("请输入正确的转账金额")
					.setPositiveButton("好的", null).show();
			return;
		}
		User user = UserSession.getUser();
		// Checked against the balance cached in the session, before any server call.
		if (user.finance.balance < f) {
			new AlertDialog.Builder(this).setMessage("账户余额不足")
					.setPositiveButton("好的", null).show();
		} else {
			TransferRequest request = new TransferRequest();
			// The recipient is identified by its user id as text, not by the mobile the user
			// typed.
			request.account = mTransferToUser.id+"";
			request.money = f;
			request.memo = mMessageEdit.getText().toString();
			// A blank message is sent as null instead of whitespace. This happens before signing,
			// so the signing step sees the final memo.
			if (request.memo.trim().length() == 0) {
				request.memo = null;
			}
			try {
				// 对request对象进行加密算出sign
				request.sign = SignUtil.sign(request, user.key);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			// The request carries the sign computed here, and the third step sends it unchanged.
			TransferThirdStepActivity.startForResult(this, request,
					REQUEST_CODE_THIRD_STEP);
		}
	}
}
