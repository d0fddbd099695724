/*
 * Last step of a transfer: asks for the pay password and checks it with the server. Only if that
 * check succeeds does it submit the TransferRequest built by the previous step. The request
 * arrives as a serializable extra and is read before the layout is set. The progress indicator
 * stays up across both calls and is hidden when either call fails or the transfer completes.
 * Success sets RESULT_OK and finishes, and the earlier steps forward that result back to the first
 * caller.
 */
package com.garrino.module.more.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.util.ToastUtil;
import com.garrino.app.widget.EditItemView;
import com.garrino.module.common.api.FinanceApi;
import com.garrino.module.common.api.UserApi;
import com.garrino.module.common.core.AesHelper;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.SingleRequest;
import com.garrino.module.common.model.TransferRequest;
import com.garrino.xiaosi.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TransferThirdStepActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Private key; startForResult is the only starter here that attaches the request.
	 */
	private static final String EXTRA_TRANSFER_REQUEST = "extra_transfer_request";
	private EditItemView mPasswordItem;
	private Button mCompletedButton;
	private FinanceApi mFinanceService;
	private UserApi mUserService;
	private TransferRequest mRequest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentData();
		setContentView(R.layout.activity_validate_pay_password);
	}

	private void getIntentData() {
		try {
			mRequest = (TransferRequest) getIntent().getSerializableExtra(EXTRA_TRANSFER_REQUEST);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Without a request there is nothing to submit, so this case is handed to onDataException.
		if (mRequest == null) {
			onDataException();
		}
	}

	@Override
	protected void initView() {
		mPasswordItem = (EditItemView)findViewById(R.id.passwordItem);
		mCompletedButton = (Button)findViewById(R.id.completedButton);
		mCompletedButton.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		showBackBtn(true);
		setTitleText(R.string.title_activity_transfer_third_step);
		mFinanceService = RetrofitHelper.getAdapter().create(FinanceApi.class);
		mUserService = RetrofitHelper.getAdapter().create(UserApi.class);
	}

	public static void startForResult(Activity activity, TransferRequest request, int requestCode) {
		Intent intent = new Intent(activity, TransferThirdStepActivity.class);
		intent.putExtra(EXTRA_TRANSFER_REQUEST, request);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.completedButton:
			onCompletedButtonClick();
			break;
		}
	}

	private void onCompletedButtonClick() {
		// An empty password is stopped here before any request is made.
		if (mPasswordItem.getEditText().length() == 0) {
			new AlertDialog.Builder(this).setMessage("请输入支付密码").setPositiveButton("好的", null).show();
		} else {
			showProgress();
			SingleRequest request = new SingleRequest();
			// The password is encrypted through AesHelper for the current user before it is sent
			// for checking.
			request.password = AesHelper.encryptForCurrentUser(mPasswordItem.getEditText());
			// 先检查支付密码是否正确，然后才进行转账
			mUserService.checkPayPassword(request, new Callback<Object>() {
				
				@Override
				public void success(Object result, Response response) {
					// The progress indicator stays visible; transferRequest hides it when the
					// transfer call returns.
					transferRequest();
				}
				
				@Override
				public void failure(RetrofitError error) {
					RetrofitHelper.handleError(error);
					hideProgress();
				}
			});
		}
	}
	
	private void transferRequest() {
		// mRequest is sent exactly as it was received, including the sign from the second step.
		mFinanceService.transfer(mRequest, new Callback<Object>() {

			@Override
			public void success(Object result, Response response) {
				hideProgress();
				ToastUtil.show("转账成功");
				setResult(RESULT_OK);
				finish();
			}
			
			@Override
			public void failure(RetrofitError error) {
				hideProgress();
				RetrofitHelper.handleError(error);
			}
		});
	}

}
