/*
 * Signs a user in, either with mobile number and password or through WeChat authorization, and
 * then sets up the session. doLogin checks both fields, encrypts the password with the user name
 * as key and calls login. The WeChat path sends an auth request, waits for a WeChatAuthEvent on
 * EventBus and exchanges the returned code through oauthLogin. Both paths end in onLoginSuccess,
 * which stores the tokens, the user and the recent phone and avatar in UserSession, logs into IM,
 * binds push, posts LoginStateChangedEvent and finishes. As a TextWatcher on the user name field,
 * it shows the last logged-in avatar only while the field matches the saved phone number.
 */
package com.garrino.module.more.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.garrino.app.util.DeviceUtil;
import com.garrino.app.util.Logger;
import com.garrino.app.util.StringUtils;
import com.garrino.app.util.ToastUtil;
import com.garrino.app.application.APP;
import com.garrino.app.application.UserSession;
import com.garrino.app.base.util.ImageUtils;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.global.Event;
import com.garrino.module.common.api.OauthApi;
import com.garrino.module.common.api.UserApi;
import com.garrino.module.common.core.AesHelper;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.FailureResponse;
import com.garrino.module.common.model.Login;
import com.garrino.module.common.model.LoginRequest;
import com.garrino.module.common.model.ThirdAuthRequest;
import com.garrino.module.message.easeim.EaseImHelper;
import com.garrino.xiaosi.R;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    private EditText userNameEdit;
    private EditText passwordEdit;
    private Button loginBtn;
    private TextView registerBtn;
    private ImageView avatar;

    private TextView forgetPassword;
    private ImageButton weChatLogin;
    /**
     * Phone number of the last successful login, read once in initData and compared on every edit
     * of the user name field.
     */
    private String mRecentLoginPhoneNumber;
    /**
     * Avatar of the last successful login, shown only while the user name field equals
     * mRecentLoginPhoneNumber.
     */
    private String mRecentLoginAvatarUri;
    private UserApi mUserService;

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * For starts from the Application object. CLEAR_TOP together with SINGLE_TOP reuses a
     * LoginActivity already in the task and clears the activities above it, instead of stacking a
     * second login screen.
     */
    public static void start(APP from) {
        Intent intent = new Intent(from, LoginActivity.class);
        //从非Activity启动Activity需要指定flag为 FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView() {
        setTitleText(R.string.login);
        showBackBtn(true);
        registerBtn = (TextView) findViewById(R.id.registerBtn);
        avatar = (ImageView) findViewById(R.id.avatar);
        userNameEdit = (EditText) findViewById(R.id.userNameEdit);
        passwordEdit = (EditText) findViewById(R.id.passwordEdit);
        loginBtn = (Button) findViewById(R.id.loginBtn);
        weChatLogin = (ImageButton) findViewById(R.id.weChatLogin);

        loginBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        weChatLogin.setOnClickListener(this);

        forgetPassword = (TextView) findViewById(R.id.forgetPassword);
        forgetPassword.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mUserService = RetrofitHelper.getAdapter().create(UserApi.class);

        mRecentLoginPhoneNumber = UserSession.getRecentPhoneNumber();
        mRecentLoginAvatarUri = UserSession.getRecentAvatarUri();

        // The listener is added before setText, so prefilling the saved number already fires
        // afterTextChanged and shows the saved avatar.
        userNameEdit.addTextChangedListener(this);
        userNameEdit.setText(mRecentLoginPhoneNumber);

        ImageUtils.displayUrl(mRecentLoginAvatarUri, avatar, R.drawable.bg_avatar_default);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginBtn:
                doLogin();
                break;
            case R.id.forgetPassword:
                toFindPassword();
                break;
            case R.id.registerBtn:
                toRegister();
                break;
            case R.id.weChatLogin:
                doWeChatLoginAuth();
                break;
        }
    }

    private void doLogin() {
        // Both values are trimmed, and this trimmed name is also the encryption key and, on
        // success, the saved recent phone number.
        String userName = userNameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();

        if (TextUtils.isEmpty(userName)) {
            ToastUtil.show(APP.getInstance(), "请输入用户名");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(APP.getInstance(), "请输入密码");
            return;
        }

        LoginRequest request = new LoginRequest();
        request.mobile = userName;
        // The entered user name is passed as the key, so the request carries only the encrypted
        // password, not the typed one.
        request.password = AesHelper.encryptWithKey(password, userName);
        request.deviceId = DeviceUtil.getDeviceUuid();

        mUserService.login(request, new Callback<Login>() {
            @Override
            public void success(Login login, Response response) {
                onLoginSuccess(login);
                hideProgress();
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgress();
                try {
                    // The error body is read as FailureResponse and its msg is shown. Any
                    // exception while doing so, such as a missing or unparsable body, falls back
                    // to the generic network toast.
                    FailureResponse failureResponse = (FailureResponse) error.getBodyAs(FailureResponse.class);
                    Logger.logWarn(failureResponse.msg);
                    ToastUtil.show(APP.getInstance(), failureResponse.msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(APP.getInstance(), "网络异常，登录失败");
                }
            }
        });

        showProgress("登录中...");
    }

    private void onLoginSuccess(Login login) {
        // A null login, an empty accessToken or a missing user is rejected before anything is
        // saved, so no partial session is stored.
        if (login == null || TextUtils.isEmpty(login.accessToken) || login.user == null) {
            ToastUtil.show("数据异常，登录失败");
            return;
        }

        UserSession.saveAccessToken(login.accessToken);
        UserSession.saveRefreshToken(login.refreshToken);
        UserSession.saveUser(login.user);
        // Saves whatever the field holds at this moment, also on the WeChat path. Next time,
        // initData prefills this value and afterTextChanged matches against it.
        UserSession.saveRecentPhoneNumber(userNameEdit.getText().toString().trim());
        UserSession.saveRecentAvatarUri(login.user.avatar);

        // IM login and push binding run only after the tokens and user are stored.
        EaseImHelper.loginIm();
        UserSession.bindPushAccount();

        // Posted before finish, so subscribers learn of the new login while this screen is still
        // closing.
        EventBus.getDefault().post(new Event.LoginStateChangedEvent());

        finish();

        ToastUtil.show(APP.getInstance(), "登录成功");
    }

    private void toRegister() {
        RegisterActivity.start(this);
    }

    private void toFindPassword() {
        FindPasswordActivity.start(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // An exact, untrimmed comparison: adding one space shows the default avatar. When no
        // number was saved, equals gets null and returns false.
        String userName = userNameEdit.getText().toString();
        if (userName.equals(mRecentLoginPhoneNumber)) {
            ImageUtils.displayUrl(mRecentLoginAvatarUri, avatar, R.drawable.bg_avatar_default);
        } else {
            avatar.setImageResource(R.drawable.bg_avatar_default);
        }
    }

    /**
     * 微信登录授权
     */
    private void doWeChatLoginAuth() {
        // The auth result does not come back to this method; it arrives later as a WeChatAuthEvent
        // handled in onEvent.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_login_request";
        api.sendReq(req);
    }

    private void onWeChatLoginAuthSuccess(final String code) {
        showProgress("");
        OauthApi oauthApi = RetrofitHelper.getAdapter().create(OauthApi.class);
        ThirdAuthRequest request = new ThirdAuthRequest();
        request.oauthType = 1;
        request.oauthCode = code;
        request.getInfo = true;

        oauthApi.oauthLogin(request, new Callback<Login>() {
            @Override
            public void success(Login login, Response response) {
                onLoginSuccess(login);
                hideProgress();
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgress();
                // Status 402 sends the user to BindPhoneNumberActivity with the same auth code. A
                // failure with no HTTP response, or any other status, goes to
                // RetrofitHelper.handleError.
                if (error.getResponse() != null && error.getResponse().getStatus() == 402) {
                    // 用户需要先绑定手机号
                    BindPhoneNumberActivity.start(LoginActivity.this, code);
                } else {
                    RetrofitHelper.handleError(error);
                }
            }
        });
    }

    public void onEvent(Event.WeChatAuthEvent event) {
        try {
            // The cast sits inside the try, so a response of another type is only printed. Error
            // codes other than the three checked are ignored without a message.
            SendAuth.Resp resp = (SendAuth.Resp) event.resp;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) { //返回码
                // 用户同意
                onWeChatLoginAuthSuccess(resp.code);
            } else if (BaseResp.ErrCode.ERR_AUTH_DENIED == resp.errCode) {
                // 用户拒绝授权
                ToastUtil.show("拒绝授权");
            } else if (BaseResp.ErrCode.ERR_USER_CANCEL == resp.errCode) {
                // 用户取消授权
                ToastUtil.show("取消授权");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
