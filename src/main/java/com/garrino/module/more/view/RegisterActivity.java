/*
 * Registers a new account from a phone number, password and SMS code, with an optional invite
 * code, and then signs the user in. The activity is registered on EventBus for its whole life, so
 * a received SmsCodeEvent fills the code field on the main thread. Requesting a code sends an SMS
 * request and then runs a 60-second countdown on the code button. doRegister validates the fields
 * in order and encrypts the password with the phone number as key. On success the token and user
 * are saved, a login-state event is posted, and the app returns to MainTabActivity.
 */
package com.garrino.module.more.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.garrino.app.application.APP;
import com.garrino.app.application.UserSession;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.global.AppConfig;
import com.garrino.app.global.Event;
import com.garrino.app.util.ButtonStateBinder;
import com.garrino.app.util.Logger;
import com.garrino.app.util.StringUtils;
import com.garrino.app.util.ToastUtil;
import com.garrino.module.common.api.CommonApi;
import com.garrino.module.common.api.UserApi;
import com.garrino.module.common.core.AesHelper;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.FailureResponse;
import com.garrino.module.common.model.Login;
import com.garrino.module.common.model.RegisterRequest;
import com.garrino.module.common.model.SmsRequest;
import com.garrino.module.main.view.MainTabActivity;
import com.garrino.xiaosi.R;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * desc: 注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private Button loginBtn;
    private EditText userNameEdit;
    private EditText passwordEdit;

    private CheckBox agreementCheckBox;

    private EditText checkCodeEdit;
    private Button requestCheckCodeBtn;

    private EditText inviteCodeEdit;
    private UserApi mUserService;
    private CountDownTimer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Registration is paired with unregister in onDestroy. It is what lets onEventMainThread
        // receive SmsCodeEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancelling the timer stops onTick and onFinish from updating the button after the
        // activity is destroyed.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    protected void initView() {
        showBackBtn(true);
        setTitleText(R.string.register);

        loginBtn = (Button) findViewById(R.id.loginBtn);
        userNameEdit = (EditText) findViewById(R.id.userNameEdit);
        passwordEdit = (EditText) findViewById(R.id.passwordEdit);
        inviteCodeEdit = (EditText) findViewById(R.id.inviteCodeEdit);
        checkCodeEdit = (EditText) findViewById(R.id.checkCodeEdit);
        requestCheckCodeBtn = (Button) findViewById(R.id.requestCheckCodeBtn);
        agreementCheckBox = (CheckBox) findViewById(R.id.agreementCheckBox);

        // LinkMovementMethod makes links inside the checkbox text respond to taps.
        agreementCheckBox.setMovementMethod(LinkMovementMethod.getInstance());

        loginBtn.setOnClickListener(this);
        requestCheckCodeBtn.setOnClickListener(this);

        ButtonStateBinder.bind(loginBtn, userNameEdit, passwordEdit, checkCodeEdit);
        ButtonStateBinder.bind(requestCheckCodeBtn, userNameEdit);
    }

    @Override
    protected void initData() {
        TextView registerAgreement= (TextView) findViewById(R.id.registerAgreement);
        registerAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens HelpInfoActivity with a title and the agreement address from AppConfig.
                HelpInfoActivity.start(RegisterActivity.this,"注册协议",AppConfig.ApiConfig.REGISTER_AGREEMENT);
            }
        });
        mUserService = RetrofitHelper.getAdapter().create(UserApi.class);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.requestCheckCodeBtn:
                requestCheckCode();
                break;
            case R.id.loginBtn:
                doRegister();
                break;
            default:
                break;
        }
    }

    private void requestCheckCode() {
        String phoneNumber = userNameEdit.getText().toString().trim();

        // Only emptiness is checked here. The 11-character rule is applied later in doRegister.
        if (phoneNumber.isEmpty()) {
            ToastUtil.show("请输入当前手机号");
        } else {
            CommonApi commonApi = RetrofitHelper.getAdapter().create(
                    CommonApi.class);
            SmsRequest sms = new SmsRequest();
            sms.mobile = phoneNumber;
            sms.type = "v_mobile_reg";
            // The button is disabled before the request so repeated taps cannot send several SMS
            // requests. Failure re-enables it, and success hands control to the countdown.
            requestCheckCodeBtn.setClickable(false);
            commonApi.sendSmsVerify(sms,new Callback<Object>() {
                @Override
                public void success(Object o, Response response) {
                    startCountDown();
                }

                @Override
                public void failure(RetrofitError error) {
                    requestCheckCodeBtn.setClickable(true);
                    RetrofitHelper.handleErrorWithMessage(error,"发送验证码错误，请查看网络");
                }
            });
        }
    }

    private void startCountDown() {
        requestCheckCodeBtn.setClickable(false);
        // Cancels any earlier countdown, so two timers never write to the same button.
        if (mTimer != null) {
            mTimer.cancel();
        }
        // Runs 60 seconds with 1-second ticks. onTick shows whole seconds by integer division,
        // e.g. 45300 ms remaining shows (45秒)后重试. onFinish restores the label and clickability.
        mTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long milliseconds) {
                requestCheckCodeBtn.setText("(" + milliseconds / 1000 + "秒)后重试");
            }

            @Override
            public void onFinish() {
                requestCheckCodeBtn.setText("获取验证码");
                requestCheckCodeBtn.setClickable(true);
            }
        };
        mTimer.start();
    }

    private void doRegister() {
        String userName = userNameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        String checkCode = checkCodeEdit.getText().toString().trim();
        String inviteCode = inviteCodeEdit.getText().toString().trim();

        // The phone must be exactly 11 characters after trimming. Its content is not checked for
        // digits.
        if (TextUtils.isEmpty(userName) || userName.length() != 11) {
            ToastUtil.show(APP.getInstance(), "请输入有效手机号");
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.show(APP.getInstance(), "请输入密码");
        } else if (TextUtils.isEmpty(checkCode)) {
            ToastUtil.show(APP.getInstance(), "请输入验证码");
        }else if (!agreementCheckBox.isChecked()) {
            ToastUtil.show(APP.getInstance(), "请勾选注册协议");
        }
        else {
            RegisterRequest request = new RegisterRequest();
            request.mobile = userName;
            // The phone number is passed as the key argument, so the encrypted value depends on
            // both the password and the number.
            request.password = AesHelper.encryptWithKey(password, userName);
            request.code = checkCode;
            // getInfo and autoLogin ask for a response that carries a token and user, which
            // onRegisterSuccess requires.
            request.getInfo = true;
            request.autoLogin = true;
            request.inviteCode=inviteCode;
            register(request);
        }
    }

    private void register(RegisterRequest request) {
        mUserService.register(request, new Callback<Login>() {
            @Override
            public void success(Login login, Response response) {
                onLoginLoaded(login, response);
            }

            public void onLoginLoaded(Login login, Response response) {
                onRegisterSuccess(login);
                hideProgress();
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgress();
                try{
                    // getBodyAs parses the error body as FailureResponse. A missing or unparseable
                    // body, or a null result, throws into the catch below, which shows the generic
                    // failure toast.
                    FailureResponse fail = (FailureResponse) error.getBodyAs(FailureResponse.class);
                    Logger.logWarn(fail.msg);
                    ToastUtil.show(APP.getInstance(), fail.msg);
                }catch (Exception ex){
                    ex.printStackTrace();
                    ToastUtil.show(APP.getInstance(), "注册失败");
                }
            }
        });
        // Progress is shown right after the call is queued. Both callbacks hide it.
        showProgress("注册中...");
    }

    private void onRegisterSuccess(Login response) {
        // A null response does nothing, with no toast. An empty token or a missing user shows the
        // data-error toast.
        if (response != null) {
            if (TextUtils.isEmpty(response.accessToken) ||
                    response.user == null) {
                ToastUtil.show("数据异常，登录失败");
            } else {
                UserSession.saveAccessToken(response.accessToken);
                UserSession.saveUser(response.user);
                // Saves the phone number as it is now in the field.
                UserSession.saveRecentPhoneNumber(userNameEdit.getText().toString().trim());
                UserSession.saveRecentAvatarUri(response.user.avatar);

                EventBus.getDefault().post(new Event.LoginStateChangedEvent());
                ToastUtil.show(APP.getInstance(), "注册成功");

                Intent intent = new Intent(this, MainTabActivity.class);
                // CLEAR_TOP closes any activities above an existing MainTabActivity, and finish
                // removes this screen as well.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Swaps each URLSpan for a URLSpanNoUnderline over the same range. The checkbox text must
     * already be a Spannable, or the cast fails.
     */
    private void stripUnderlines(CheckBox textView) {
        Spannable s = (Spannable) textView.getText();
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            s.setSpan(span, start, end, 0);
        }
        textView.setText(s);
    }

    /**
     * Keeps URLSpan's click handling and link styling, but turns the underline off after super has
     * applied it.
     */
    private class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    /**
     * EventBus delivers this on the main thread, so the view can be updated directly. A null code
     * leaves the field unchanged.
     */
    public void onEventMainThread(Event.SmsCodeEvent event) {
        String code = event.code;
        if (code != null) {
            checkCodeEdit.setText(code);
        }
    }
}
