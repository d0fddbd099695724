/*
 * Runs the second step of the phone change, where the user enters the new number, requests a code
 * for it and confirms. It reuses the first step's layout, and initData relabels the tips text, the
 * number hint and the confirm button. Here the send button is locked while the request is in
 * flight, and the countdown starts only once the server accepts it, while a failure unlocks the
 * button at once. A successful update shows a toast, finishes the screen and posts an
 * AccountActivity.MobileEvent carrying the new number on the default EventBus.
 */
package com.garrino.module.more.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.util.ToastUtil;
import com.garrino.module.common.api.CommonApi;
import com.garrino.module.common.api.UserApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.SmsRequest;
import com.garrino.xiaosi.R;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditPhoneNumberSecondActivity extends BaseActivity implements View.OnClickListener {

    private UserApi mUserService;

    private EditText mUserNameEdit;
    private EditText mCheckCodeEdit;
    private Button requestCheckCodeBtn;
    private Button nextStepBtn;

    private CountDownTimer mTimer;
    private TextView mTipsText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_phone_number);
    }

    @Override
    protected void initView() {
        mTipsText = (TextView) findViewById(R.id.tipsText);
        mUserNameEdit = (EditText) findViewById(R.id.userNameEdit);
        mCheckCodeEdit = (EditText) findViewById(R.id.checkCodeEdit);
        requestCheckCodeBtn = (Button) findViewById(R.id.requestCheckCodeBtn);
        nextStepBtn = (Button) findViewById(R.id.nextStepBtn);

        requestCheckCodeBtn.setOnClickListener(this);
        // No ButtonStateBinder is attached here, so empty input is caught only by the checks in
        // requestCheckCode and onClickNextStep.
        nextStepBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mUserService = RetrofitHelper.getAdapter().create(UserApi.class);
        showBackBtn(true);

        setTitleText("修改手机号");

        mTipsText.setText(getString(R.string.edit_phone_number_tips_second));
        // The first step's next button becomes a confirm button on the same view.
        nextStepBtn.setText("确认");
        mUserNameEdit.setHint("输入新手机号");

    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, EditPhoneNumberSecondActivity.class));
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.requestCheckCodeBtn:
                requestCheckCode();
                break;
            case R.id.nextStepBtn:
                onClickNextStep();
                break;
            default:
                break;
        }
    }

    private void requestCheckCode() {
        String mobile = mUserNameEdit.getText().toString().trim();
        if (mobile.isEmpty()) {
            ToastUtil.show("请输新手机号");
        } else {

            CommonApi commonApi = RetrofitHelper.getAdapter().create(CommonApi.class);
            SmsRequest request = new SmsRequest();
            request.mobile = mobile;
            // This type value differs from the first step's, which used the current number's
            // verify type.
            request.type = "v_mobile_remobi";

            // Locked before the call, so a second tap cannot send another request while this one
            // is pending; the callbacks decide whether it stays locked.
            requestCheckCodeBtn.setClickable(false);
            commonApi.sendSmsVerify(request, new Callback<Object>() {
                @Override
                public void success(Object o, Response response) {
                    // The countdown starts only after the code was sent.
                    startCountDown();
                }

                @Override
                public void failure(RetrofitError error) {
                    requestCheckCodeBtn.setClickable(true);
                    RetrofitHelper.handleErrorWithMessage(error, "发送验证码错误，请查看网络");
                }
            });


        }

    }

    private void startCountDown() {
        requestCheckCodeBtn.setClickable(false);
        // Cancelling any earlier timer keeps two countdowns from writing to the same button label.
        if (mTimer != null) {
            mTimer.cancel();
        }
        // 60 000 ms in 1000 ms ticks; a tick at 30 400 ms remaining shows 30 because of integer
        // division.
        mTimer = new CountDownTimer(1000 * 60, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                requestCheckCodeBtn.setText("(" + millisUntilFinished / 1000 + "秒)后重试");
            }

            @Override
            public void onFinish() {
                requestCheckCodeBtn.setText("获取验证码");
                requestCheckCodeBtn.setClickable(true);
            }

        };
        mTimer.start();
    }

    private void onClickNextStep() {
        // Declared final because the success callback captures it for the event.
        final String mobile = mUserNameEdit.getText().toString().trim();
        String code =  mCheckCodeEdit.getText().toString().trim();

        if (mobile.isEmpty()) {
            ToastUtil.show("请输入新手机号");
        } else if (code.isEmpty()) {
            ToastUtil.show("请输入短信验证码");
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("mobile", mobile);
            map.put("code", code);
            showProgress("请稍后...");
            // Sends the new number and its code as a plain map, the same shape the first step uses
            // for verification.
            mUserService.updateMobile(map, new Callback<Object>() {
                @Override
                public void success(Object o, Response response) {
                    hideProgress();
                    ToastUtil.show("修改成功");
                    finish();
                    // The posted number is the trimmed text sent to the server, not a value read
                    // back from the response.
                    de.greenrobot.event.EventBus.getDefault().post(new AccountActivity.MobileEvent(mobile));
                }

                @Override
                public void failure(RetrofitError error) {
                    error.printStackTrace();
                    hideProgress();
                    RetrofitHelper.handleErrorWithMessage(error, "操作失败,请查看网络");
                }
            });
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it does not update views after the screen is destroyed.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
