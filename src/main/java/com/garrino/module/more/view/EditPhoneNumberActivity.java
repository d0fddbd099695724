/*
 * Runs the first step of changing the account's phone number, where the user proves control of the
 * current number. initData fills the number field from the signed-in user when one is stored.
 * requestCheckCode asks the server to text a code to whatever number the field holds and locks the
 * send button for a 60 second countdown. onClickNextStep posts the number and code for
 * verification, and only a successful reply opens EditPhoneNumberSecondActivity. The timer field
 * is shared by startCountDown and onDestroy, which cancels it so no tick touches the views after
 * the screen is gone.
 */
package com.garrino.module.more.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garrino.app.application.UserSession;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.util.ButtonStateBinder;
import com.garrino.app.util.StringUtils;
import com.garrino.app.util.ToastUtil;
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

public class EditPhoneNumberActivity extends BaseActivity implements View.OnClickListener  {

    /**
     * Created in initData; onClickNextStep relies on it being set by then.
     */
    private UserApi mUserService;

    private EditText mUserNameEdit;
    private EditText mCheckCodeEdit;
    private Button requestCheckCodeBtn;
    private Button nextStepBtn;

    /**
     * Null before the first code request and again after onDestroy; otherwise it holds the running
     * countdown so it can be cancelled.
     */
    private CountDownTimer mTimer;
    private TextView mTipsText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // EditPhoneNumberSecondActivity inflates this same layout and relabels its views for the
        // new number.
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
        nextStepBtn.setOnClickListener(this);
        // The next step button is tied to both the number and code fields, while the send button
        // is tied to the number field only.
        ButtonStateBinder.bind(nextStepBtn, mUserNameEdit, mCheckCodeEdit);
        ButtonStateBinder.bind(requestCheckCodeBtn, mUserNameEdit);
    }

    @Override
    protected void initData() {
        mUserService = RetrofitHelper.getAdapter().create(UserApi.class);
        showBackBtn(true);

        setTitleText("修改手机号");

        User user = UserSession.getUser();
        // Without a stored mobile, the tips line is hidden and the field starts empty, so the user
        // must type the current number.
        if (user != null && !TextUtils.isEmpty(user.mobile)) {
            mTipsText.setText(getString(R.string.edit_phone_number_tips, user.mobile));
            // Both requests below send whatever text the field holds at the time.
            mUserNameEdit.setText(user.mobile);
        } else {
            mTipsText.setVisibility(View.GONE);
        }

    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, EditPhoneNumberActivity.class));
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
            ToastUtil.show("请输入当前手机号");
        } else {

            CommonApi commonApi = RetrofitHelper.getAdapter().create(CommonApi.class);
            SmsRequest request = new SmsRequest();
            request.mobile = mobile;
            // Each flow sends its own type value: the second step and the password reset screen
            // use different ones.
            request.type = "v_mobile_verify";

            // The reply body is ignored on success; on failure the shared helper reports the error
            // with the given fallback message.
            commonApi.sendSmsVerify(request, new Callback<Object>() {
                @Override
                public void success(Object o, Response response) {

                }

                @Override
                public void failure(RetrofitError error) {
                    RetrofitHelper.handleErrorWithMessage(error, "发送验证码错误，请查看网络");
                }
            });

            // The countdown starts as soon as the request is queued, without waiting for the
            // reply, so the button stays locked for the full minute whatever the outcome.
            startCountDown();
        }

    }

    private void onClickNextStep() {
        String mobile = mUserNameEdit.getText().toString().trim();
        String code =  mCheckCodeEdit.getText().toString().trim();

        if (mobile.isEmpty()) {
            ToastUtil.show("请输入当前手机号");
        } else if (code.isEmpty()) {
            ToastUtil.show("请输入短信验证码");
        } else {
            // The two values go to the server as a plain map under the keys mobile and code.
            HashMap<String, String> map = new HashMap<>();
            map.put("mobile", mobile);
            map.put("code", code);

            // The progress indicator stays up until one of the two callbacks hides it.
            showProgress("请稍后...");
            mUserService.verifyMobile(map, new Callback<Object>() {
                @Override
                public void success(Object o, Response response) {

                    hideProgress();

                    // This screen finishes before the second step starts, so going back from the
                    // second step does not return here.
                    finish();
                    EditPhoneNumberSecondActivity.start(EditPhoneNumberActivity.this);
                    // 进入下一步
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

    private void startCountDown() {
        requestCheckCodeBtn.setClickable(false);
        // Runs 60 000 ms with a tick every 1000 ms. Each tick shows whole seconds left by integer
        // division, so 59 500 ms remaining reads as 59. onFinish restores the label and
        // clickability.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops later onTick and onFinish calls from writing to the button of a
        // destroyed screen.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
