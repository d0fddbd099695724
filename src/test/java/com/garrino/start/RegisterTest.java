/*
 * Exercises registration reached from the login screen: a full sign-up with an SMS code of kind
 * "v_mobile_reg", the agreement page and the resend countdown, then the order of the form's checks
 * and the refusal of a phone already on the server. Success is checked in the server store, the
 * access-token map and the in-memory session.
 */
package com.garrino.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.garrino.AppTest;
import com.garrino.app.application.UserSession;
import com.garrino.module.main.view.MainTabActivity;
import com.garrino.module.more.view.HelpInfoActivity;
import com.garrino.module.more.view.LoginActivity;
import com.garrino.module.more.view.MoreFragment;
import com.garrino.module.more.view.RegisterActivity;
import com.garrino.xiaosi.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import stubserver.Store;

public class RegisterTest extends AppTest {
    @Test
    public void registerWithAnSmsCodeCreatesTheAccountAndLogsIn() {
        MoreFragment more = tab(launch(), R.id.tab4, MoreFragment.class);
        more.getView().findViewById(R.id.avatar).performClick();
        LoginActivity login = next(more, LoginActivity.class);
        click(login, R.id.registerBtn);
        RegisterActivity reg = next(login, RegisterActivity.class);
        String mobile = newMobile();
        type(reg, R.id.userNameEdit, mobile);
        click(reg, R.id.requestCheckCodeBtn);
        // After a request, the code button counts down in the form "(N秒)后重试".
        waitFor("countdown", () -> text(reg, R.id.requestCheckCodeBtn).matches("\\(\\d+秒\\)后重试"));
        type(reg, R.id.checkCodeEdit, server.store.smsCode(mobile, "v_mobile_reg"));
        type(reg, R.id.passwordEdit, "abc123");
        click(reg, R.id.registerAgreement);
        HelpInfoActivity agreement = next(reg, HelpInfoActivity.class);
        assertEquals("注册协议", text(agreement, R.id.title));
        // The agreement screen loads host() plus "/public/page/agreement" in its WebView.
        assertEquals(host() + "/public/page/agreement", shadowOf((WebView) agreement.findViewById(R.id.webView)).getLastLoadedUrl());
        click(reg, R.id.agreementCheckBox);
        click(reg, R.id.loginBtn);
        expectToast("注册成功");
        next(reg, MainTabActivity.class);
        Store.User user = server.store.userByMobile(mobile);
        // The server keeps the password exactly as typed.
        assertEquals("abc123", user.password);
        assertEquals(user.id, (long) server.store.tokens.get(UserSession.getAccessToken()));
        assertEquals(user.id, (long) UserSession.getUser().id);
        // Sixty seconds of main-looper time end the countdown, so the button shows its first label
        // again.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("获取验证码", text(reg, R.id.requestCheckCodeBtn));
    }

    @Test
    public void registerChecksPhonePasswordCodeAndAgreement() {
        String mobile = newMobile();
        RegisterActivity reg = open(RegisterActivity.class);
        // With every field empty, both buttons start disabled.
        assertFalse(reg.findViewById(R.id.requestCheckCodeBtn).isEnabled());
        assertFalse(reg.findViewById(R.id.loginBtn).isEnabled());
        type(reg, R.id.userNameEdit, " ");
        click(reg, R.id.requestCheckCodeBtn);
        expectToast("请输入当前手机号");
        // Dropping the first digit leaves the number one digit short; it is refused before the
        // password is looked at, and password, code and agreement follow in that order, with the
        // server only rejecting "0000" once the box is ticked.
        type(reg, R.id.userNameEdit, mobile.substring(1));
        type(reg, R.id.passwordEdit, " ");
        type(reg, R.id.checkCodeEdit, " ");
        // The register button turns on once all three fields hold text, even a single space, so
        // the remaining checks happen on the tap.
        assertTrue(reg.findViewById(R.id.loginBtn).isEnabled());
        click(reg, R.id.loginBtn);
        expectToast("请输入有效手机号");
        type(reg, R.id.userNameEdit, mobile);
        click(reg, R.id.loginBtn);
        expectToast("请输入密码");
        type(reg, R.id.passwordEdit, "abc123");
        click(reg, R.id.loginBtn);
        expectToast("请输入验证码");
        type(reg, R.id.checkCodeEdit, "0000");
        click(reg, R.id.loginBtn);
        expectToast("请勾选注册协议");
        click(reg, R.id.agreementCheckBox);
        click(reg, R.id.loginBtn);
        expectToast("验证码错误");
        assertNull(server.store.userByMobile(mobile));
        // Once the phone exists on the server, asking for a code is refused with the
        // already-registered toast.
        server.addUser(mobile, "abc123");
        click(reg, R.id.requestCheckCodeBtn);
        expectToast("该手机号已注册");
    }
}
