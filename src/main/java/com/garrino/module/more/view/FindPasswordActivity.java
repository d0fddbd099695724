/*
 * Resets a forgotten password with an SMS code. requestCheckCode sends a code to the entered
 * number and keeps the send button locked until the server answers, then for a 60 second
 * countdown. passwordReset checks the form in a fixed order, encrypts the password with AesHelper
 * and builds the request. Its overload makes the network call and shows a progress indicator until
 * either callback hides it, and on failure it shows the server's message when the error body can
 * be parsed. onDestroy cancels the shared timer.
 */
package com.garrino.module.more.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garrino.app.application.APP;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.util.ButtonStateBinder;
import com.garrino.app.util.Logger;
import com.garrino.app.util.ToastUtil;
import com.garrino.module.common.api.CommonApi;
import com.garrino.module.common.api.UserApi;
import com.garrino.module.common.core.AesHelper;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.FailureResponse;
import com.garrino.module.common.model.RegisterRequest;
import com.garrino.module.common.model.SmsRequest;
import com.garrino.xiaosi.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener{
    private EditText userNameEdit, checkCodeEdit, passwordEdit, passwordAgainEdit;
    private Button requestCheckCodeBtn, findPasswordBtn;
    private CountDownTimer mTimer;

    /**
     * Created in initData; the network overload of passwordReset uses it.
     */
    private UserApi mUserService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_find_password);

    }

    @Override
    protected void initView() {
        userNameEdit = (EditText)findViewById(R.id.userNameEdit);
        requestCheckCodeBtn = (Button)findViewById(R.id.requestCheckCodeBtn);
        checkCodeEdit = (EditText)findViewById(R.id.checkCodeEdit);
        passwordEdit = (EditText)findViewById(R.id.passwordEdit);
        passwordAgainEdit = (EditText)findViewById(R.id.passwordAgain);
        findPasswordBtn = (Button)findViewById(R.id.findPasswordBtn);
        findPasswordBtn.setOnClickListener(this);
        requestCheckCodeBtn.setOnClickListener(this);

        // Only the send button is bound, to the number field; the reset button relies on the
        // checks in passwordReset.
        ButtonStateBinder.bind(requestCheckCodeBtn, userNameEdit);
    }

    @Override
    protected void initData() {
        showBackBtn(true);
        setTitleText(R.string.title_activity_find_password);

        mUserService = RetrofitHelper.getAdapter().create(UserApi.class);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (item.getItemId()) {
            // The home item acts like the back key, and super still runs for every item and its
            // result is returned.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }



    public static void start(Context context) {
        Intent intent = new Intent(context, FindPasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.requestCheckCodeBtn:
                requestCheckCode();
                break;
            case R.id.findPasswordBtn:
                passwordReset();
                break;
            default:
                break;
        }
    }

    private void requestCheckCode() {
        String mobile = userNameEdit.getText().toString().trim();
        if (mobile.isEmpty()) {
            ToastUtil.show("请输入当前手机号");
        } else {

            CommonApi commonApi = RetrofitHelper.getAdapter().create(CommonApi.class);
            SmsRequest request = new SmsRequest();
            request.mobile = mobile;
            // This type value is specific to the password reset flow; the phone change screens
            // send their own.
            request.type = "v_mobile_repwd";

            // Locked before the call so a pending request cannot be repeated; success keeps it
            // locked through the countdown and failure unlocks it.
            requestCheckCodeBtn.setClickable(false);
            commonApi.sendSmsVerify(request, new Callback<Object>() {
                @Override
                public void success(Object o, Response response) {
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

    private void passwordReset() {
        String mobileNumber = userNameEdit.getText().toString().trim();
        String checkCodeNumber = checkCodeEdit.getText().toString().trim();
        String passwordNumber = passwordEdit.getText().toString().trim();
        String passwordAgainNumber= passwordAgainEdit.getText().toString().trim();

        // The first failing check wins, so each tap shows at most one toast. The number must be
        // exactly 11 characters after trimming: "12345" fails with the same message as an empty
        // field. Both passwords are trimmed before they are compared, so spaces around them never
        // cause a mismatch.
        if (TextUtils.isEmpty(mobileNumber) || mobileNumber.length() != 11){
            ToastUtil.show(APP.getInstance(), "请输入手机号");
        }else if (TextUtils.isEmpty(checkCodeNumber)){
            ToastUtil.show(APP.getInstance(), "请输入验证码");
        }else if (TextUtils.isEmpty(passwordNumber)){
            ToastUtil.show(APP.getInstance(), "请输入密码");
        }else if (TextUtils.isEmpty(passwordAgainNumber)){
            ToastUtil.show(APP.getInstance(), "请输入确认密码");
        }else if (!passwordNumber.equals(passwordAgainNumber)){
            ToastUtil.show(APP.getInstance(),"密码不一致");
        } else {
            RegisterRequest request = new RegisterRequest();
            request.mobile = mobileNumber;
            // The mobile number is passed as the key argument, and only the encrypted result goes
            // into the request.
            request.password = AesHelper.encryptWithKey(passwordNumber, mobileNumber);
            request.code = checkCodeNumber;
            passwordReset(request);
        }
    }

    private void passwordReset(RegisterRequest request){
        // Retrofit 1 delivers asynchronous callbacks later on the main thread, so the showProgress
        // call after this one runs before either callback can hide it.
        mUserService.resetPassword(request, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                hideProgress();
                ToastUtil.show(APP.getInstance(), "密码设置成功");
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgress();
                try {
                    // If the body cannot be read as FailureResponse, or is empty so failure is
                    // null, the exception lands in the catch and the generic failure message is
                    // shown instead.
                    FailureResponse failure = (FailureResponse)error.getBodyAs(FailureResponse.class);
                    Logger.logWarn(failure.msg);
                    ToastUtil.show(APP.getInstance(), failure.msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(APP.getInstance(), "密码设置失败");
                }
            }
        });
        showProgress("请稍后...");
    }


    private void startCountDown() {
        requestCheckCodeBtn.setClickable(false);
        // Cancelling an earlier timer keeps two countdowns from writing to the same button label.
        if (mTimer != null) {
            mTimer.cancel();
        }
        // 60 000 ms in 1000 ms ticks; at 1 800 ms remaining the label shows 1 because of integer
        // division.
        mTimer = new CountDownTimer(1000 * 60, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                requestCheckCodeBtn.setText("("+millisUntilFinished / 1000 +"秒)后重试");
            }

            @Override
            public void onFinish() {
                requestCheckCodeBtn.setText("获取验证码");
                requestCheckCodeBtn.setClickable(true);
            }

        };
        mTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it cannot touch the button after the screen is destroyed.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
