/*
 * Checks the logged-in user's mobile number by SMS before they may set a new payment password.
 * initData reads the mobile from UserSession and shows it masked. getCode asks the server to send
 * an SMS and, on success, starts a 60-second countdown that keeps the code button disabled.
 * onOkButtonClick checks the typed code and, on success, opens the second step for a result; when
 * that step returns RESULT_OK this screen finishes too, so both leave the stack together. The
 * countdown runnable is posted on mHandler and removed again in onDestroy.
 */
package com.garrino.module.more.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garrino.app.application.UserSession;
import com.garrino.app.util.ButtonStateBinder;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.module.common.api.CommonApi;
import com.garrino.module.common.api.UserApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.SmsRequest;
import com.garrino.module.common.model.User;
import com.garrino.xiaosi.R;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 重置支付密码第一步
 */
public class FindPayPasswordFirstStepActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Passed to the second step, but onActivityResult never compares it and looks only at
     * resultCode.
     */
    private static final int REQUEST_CODE_SECOND_STEP = 1;

    private UserApi mUserService;
    private CommonApi mCommonService;

    private TextView mMobileText;
    private EditText mCodeEdit;
    private Button getCodeButton;
    private Button okButton;

    private Handler mHandler = new Handler();
    private static final int mInterval = 1000;  //倒计时间隔
    /**
     * Seconds left on the countdown; startCountDown sets it to 60 and each run of the runnable
     * lowers it by one.
     */
    private int waitingSeconds;
    /**
     * Each run either shows the remaining seconds and reposts itself one interval later, or
     * re-enables the button once zero is reached. Starting at 60, the button shows 60, 59, … 1
     * about a second apart, and the 61st run restores the "获取验证码" text.
     */
    private Runnable mCountDownRunnable = new Runnable() {
        @Override
        public void run() {
            if (waitingSeconds > 0) {
                getCodeButton.setEnabled(false);
                // The post-decrement shows the current value and then lowers it, so 1 is the last
                // number shown before the reset branch runs.
                getCodeButton.setText(waitingSeconds-- + "");
                mHandler.postDelayed(mCountDownRunnable, mInterval);
            } else {
                getCodeButton.setEnabled(true);
                getCodeButton.setText("获取验证码");
                stopCountDown();
            }
        }
    };

    /**
     * Stays null when UserSession has no user, because it is only set inside the null check in
     * initData.
     */
    private String mMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pay_password_first);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopCountDown();
    }

    @Override
    protected void initView() {
        mMobileText = (TextView) findViewById(R.id.mobileText);
        mCodeEdit = (EditText) findViewById(R.id.codeEdit);
        getCodeButton = (Button) findViewById(R.id.getCodeButton);
        okButton = (Button) findViewById(R.id.okButton);

        getCodeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        ButtonStateBinder.bind(okButton, mCodeEdit);
    }

    @Override
    protected void initData() {
        showBackBtn(true);
        setTitleText(R.string.title_activity_find_pay_password);

        mCommonService = RetrofitHelper.getAdapter().create(CommonApi.class);
        mUserService = RetrofitHelper.getAdapter().create(UserApi.class);

        User user = UserSession.getUser();
        if (user != null) {
            mMobile = user.mobile;

            // Keeps the first 3 and last 4 characters. For example, 13812345678 becomes
            // 138****5678. The mobile must have at least four characters, or substring throws.
            int start = 3, end = 4;
            int length = mMobile.length();
            String maskedMobile = user.mobile.substring(0, start) + "****"
                    + user.mobile.substring(length - end, length);
            mMobileText.setText(maskedMobile);
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, FindPayPasswordFirstStepActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code is accepted; RESULT_OK comes from the second step after a successful
        // reset.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getCodeButton:
                getCode();
                break;
            case R.id.okButton:
                onOkButtonClick();
                break;
        }
    }

    private void getCode() {
        showProgress();

        SmsRequest req = new SmsRequest();
        req.mobile = mMobile;
        // The same type string is sent again by checkSmsVerify, so the check refers to the SMS
        // sent here.
        req.type = "v_mobile_pay_remobi";

        mCommonService.sendSmsVerify(req, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                // The countdown starts only after the server accepts the request. On failure the
                // button stays enabled, so the user can try again at once.
                startCountDown();

                hideProgress();
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleError(error);
                hideProgress();
            }
        });
    }

    private void startCountDown() {
        waitingSeconds = 60;
        mCountDownRunnable.run();
    }

    private void stopCountDown() {
        mHandler.removeCallbacks(mCountDownRunnable);
    }

    private void onOkButtonClick() {
        String code = mCodeEdit.getText().toString();
        showProgress();

        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mMobile);
        params.put("code", code);
        params.put("type", "v_mobile_pay_remobi");

        // If the server accepts the code, step two opens. It is given no extras, so the code
        // itself is not passed on.
        mUserService.checkSmsVerify(params, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                hideProgress();

                FindPayPasswordSecondStepActivity.startForResult(FindPayPasswordFirstStepActivity.this,
                        REQUEST_CODE_SECOND_STEP);
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleError(error);
                hideProgress();
            }
        });
    }
}
