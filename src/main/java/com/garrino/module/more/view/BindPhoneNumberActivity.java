/*
 * Binds a phone number to a third-party login, identified by the auth code passed in the intent,
 * and signs the user in. The user requests an SMS code, which starts a 60-second countdown on the
 * request button; a code arriving as an SmsCodeEvent on the EventBus fills the code field.
 * Submitting sends mobile, code and auth code as a registration request. A response with a
 * non-empty token and a user is saved to UserSession, a login-state event is posted and
 * MainTabActivity opens. The activity registers with EventBus in onCreate and unregisters in
 * onDestroy, where it also cancels the timer.
 */
package com.garrino.module.more.view;

import android.text.TextUtils;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garrino.app.application.APP;
import com.garrino.app.application.UserSession;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.global.Event;
import com.garrino.app.util.ButtonStateBinder;
import com.garrino.app.util.StringUtils;
import com.garrino.app.util.ToastUtil;
import com.garrino.module.common.api.CommonApi;
import com.garrino.module.common.api.OauthApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.Login;
import com.garrino.module.common.model.SmsRequest;
import com.garrino.module.common.model.ThirdRegisterRequest;
import com.garrino.module.main.view.MainTabActivity;
import com.garrino.xiaosi.R;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 绑定手机号
 */
public class BindPhoneNumberActivity extends BaseActivity implements View.OnClickListener {

    private static final String EXTRA_AUTH_CODE = "authCode";

    private EditText userNameEdit;
    private Button requestCheckCodeBtn;
    private EditText checkCodeEdit;
    private Button okBtn;
    private CountDownTimer mTimer;
    private OauthApi mUserService;
    /**
     * Auth code from start(); doBindPhoneNumber sends it as oauthCode.
     */
    private String authCode;

    public static void start(Context context, String authCode) {
        Intent intent = new Intent(context, BindPhoneNumberActivity.class);
        intent.putExtra(EXTRA_AUTH_CODE, authCode);
        context.startActivity(intent);
    }

    private void getIntentData() {
        try {
            authCode = getIntent().getStringExtra(EXTRA_AUTH_CODE);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        // A missing extra, or one that failed to read, goes to onDataException.
        if (authCode == null) {
            onDataException();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the layout is set so SMS code events are received for the whole
        // lifetime; onDestroy undoes it.
        EventBus.getDefault().register(this);
        getIntentData();
        setContentView(R.layout.activity_bind_phone_number);
    }

    @Override
    protected void initView() {
        userNameEdit = (EditText) findViewById(R.id.userNameEdit);
        requestCheckCodeBtn = (Button) findViewById(R.id.requestCheckCodeBtn);
        checkCodeEdit = (EditText) findViewById(R.id.checkCodeEdit);
        okBtn = (Button) findViewById(R.id.okBtn);

        okBtn.setOnClickListener(this);
        requestCheckCodeBtn.setOnClickListener(this);

        // The request button is tied to the phone field, the OK button to both fields.
        ButtonStateBinder.bind(requestCheckCodeBtn, userNameEdit);
        ButtonStateBinder.bind(okBtn, userNameEdit, checkCodeEdit);
    }

    @Override
    protected void initData() {
        showBackBtn(true);
        setTitleText(R.string.title_activity_bind_phone_number);

        mUserService = RetrofitHelper.getAdapter().create(OauthApi.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.requestCheckCodeBtn:
                requestCheckCode();
                break;

            case R.id.okBtn:
                doBindPhoneNumber();
                break;

            default:
                break;
        }
    }

    private void requestCheckCode() {
        String mobile = userNameEdit.getText().toString().trim();
        // Only emptiness is checked here; the number's format is left to the server.
        if (mobile.isEmpty()) {
            ToastUtil.show("请输入当前手机号");
            return;
        }

        CommonApi commonService = RetrofitHelper.getAdapter().create(CommonApi.class);
        SmsRequest req = new SmsRequest();
        req.mobile = mobile;
        req.type = "v_mobile_bind";
        // Blocks double taps while the request is in flight; failure re-enables it, and success
        // keeps it blocked through the countdown.
        requestCheckCodeBtn.setClickable(false);
        commonService.sendSmsVerify(req,new Callback<Object>() {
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

    private void doBindPhoneNumber() {
        showProgress("请稍后...");

        ThirdRegisterRequest request = new ThirdRegisterRequest();
        request.autoLogin = true;
        request.getInfo = true;
        request.mobile = userNameEdit.getText().toString().trim();
        request.code = checkCodeEdit.getText().toString().trim();
        request.oauthCode = authCode;
        // Fixed login type 1, with autoLogin and getInfo set so the reply carries the token and
        // user that onBindPhoneSuccess needs.
        request.oauthType = 1;
        mUserService.oauthRegister(request, new Callback<Login>() {
            @Override
            public void success(Login baseResultObject, Response response) {
                // Progress is hidden after the handler, which may already have called finish.
                onBindPhoneSuccess(baseResultObject);
                hideProgress();
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgress();
                RetrofitHelper.handleError(error);
            }
        });
    }

    private void onBindPhoneSuccess(Login baseResultObject) {
        // A null reply does nothing here; a reply lacking a token or user shows an error toast and
        // the screen stays open.
        if(baseResultObject!=null) {
            if (!TextUtils.isEmpty(baseResultObject.accessToken)&&baseResultObject.user!=null){
                UserSession.saveAccessToken(baseResultObject.accessToken);
                UserSession.saveUser(baseResultObject.user);
                UserSession.saveRecentPhoneNumber(userNameEdit.getText().toString().trim());
                UserSession.saveRecentAvatarUri(baseResultObject.user.avatar);
                //发送登陆状态改变消息
                EventBus.getDefault().post(new Event.LoginStateChangedEvent());
                ToastUtil.show(APP.getInstance(),"绑定成功");
                Intent intent = new Intent(this, MainTabActivity.class);
                // CLEAR_TOP drops activities above an existing MainTabActivity so the user lands
                // on the main tabs.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }else {
                ToastUtil.show("数据异常，操作失败");
            }
        }
    }
    /**
     * 开始倒计时效果
     */
    private void startCountDown() {
        requestCheckCodeBtn.setClickable(false);

        // Cancelling the old timer stops two timers writing to the same button.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds by integer division: 45300 ms left shows "(45秒)后重试".
                requestCheckCodeBtn.setText("(" + millisUntilFinished / 1000 + "秒)后重试");
            }

            @Override
            public void onFinish() {
                // After 60 seconds the label and clickability come back so a new code can be
                // requested.
                requestCheckCodeBtn.setText("获取验证码");
                requestCheckCodeBtn.setClickable(true);
            }
        };
        mTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from touching the button after the activity is gone.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called by EventBus on the main thread for each SmsCodeEvent; a null code leaves the field
     * unchanged.
     */
    public void onEventMainThread(Event.SmsCodeEvent event) {
        String code = event.code;
        if (code != null) {
            checkCodeEdit.setText(code);
        }
    }
}
