/*
 * Drives login against the stub server: a phone-and-password login reached from the Me tab's
 * avatar, the form's checks and a wrong password, WeChat login through a simulated WeChat
 * callback, and logout once the server forgets the access token. Each test checks both the UI
 * (toasts, started screens, the Me tab's name row) and the server store, whose tokens map takes an
 * access token to a user id. weChatAnswers plays WeChat's part by opening the callback screen with
 * a result code and an auth code.
 */
package com.garrino.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.garrino.AppTest;
import com.garrino.app.application.UserSession;
import com.garrino.module.main.view.MainTabActivity;
import com.garrino.module.more.view.BindPhoneNumberActivity;
import com.garrino.module.more.view.LoginActivity;
import com.garrino.module.more.view.MoreFragment;
import com.garrino.xiaosi.R;
import com.garrino.xiaosi.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.junit.Test;

import stubserver.Store;

public class LoginTest extends AppTest {
    @Test
    public void loginWithPhoneAndPasswordFromTheMeTabBindsPush() {
        String mobile = newMobile();
        Store.User user = server.addUser(mobile, "abc123");
        MoreFragment more = tab(launch(), R.id.tab4, MoreFragment.class);
        more.getView().findViewById(R.id.avatar).performClick();
        LoginActivity login = next(more, LoginActivity.class);
        type(login, R.id.userNameEdit, mobile);
        type(login, R.id.passwordEdit, "abc123");
        click(login, R.id.loginBtn);
        // After the toast, the server must map the session's access token to this user's id, and
        // push must be bound to that id as text.
        expectToast("登录成功");
        assertTrue(login.isFinishing());
        assertEquals(user.id, (long) server.store.tokens.get(UserSession.getAccessToken()));
        assertEquals(String.valueOf(user.id), StartTest.push().boundAccount);
        TextView name = (TextView) more.getView().findViewById(R.id.userNameItem);
        // The Me tab updates asynchronously, so the test waits for the name row instead of reading
        // it at once.
        waitFor("the Me tab shows the user", () -> user.uname.equals(name.getText().toString()));
        // Reopening the login screen shows the phone just used, prefilled in the user name field.
        assertEquals(mobile, text(open(LoginActivity.class), R.id.userNameEdit));
    }

    @Test
    public void loginRejectsEmptyFieldsAndAWrongPasswordAndWeChatIsNotInstalled() {
        String mobile = newMobile();
        server.addUser(mobile, "abc123");
        LoginActivity login = open(LoginActivity.class);
        // Checks run in order: an empty user name first, then an empty password, and only then
        // does the server reject "abc124" against the stored "abc123".
        click(login, R.id.loginBtn);
        expectToast("请输入用户名");
        type(login, R.id.userNameEdit, mobile);
        click(login, R.id.loginBtn);
        expectToast("请输入密码");
        type(login, R.id.passwordEdit, "abc124");
        click(login, R.id.loginBtn);
        expectToast("用户名或密码错误");
        // This WeChat tap leaves the user logged out, keeps the login screen open and starts no
        // other activity.
        click(login, R.id.weChatLogin);
        assertFalse(UserSession.isLoggedIn());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void weChatLoginBindsAPhoneOnceThenLogsStraightIn() {
        MoreFragment more = tab(launch(), R.id.tab4, MoreFragment.class);
        more.getView().findViewById(R.id.avatar).performClick();
        LoginActivity login = next(more, LoginActivity.class);
        String code = "wx" + newId();
        // Every answer below carries this same code, so the server sees one WeChat account each
        // time.
        click(login, R.id.weChatLogin);
        weChatAnswers(BaseResp.ErrCode.ERR_AUTH_DENIED, code);
        expectToast("拒绝授权");
        assertFalse(UserSession.isLoggedIn());
        click(login, R.id.weChatLogin);
        weChatAnswers(BaseResp.ErrCode.ERR_OK, code);
        // A WeChat account with no phone yet is sent to the bind screen, which checks an SMS code
        // of kind "v_mobile_bind".
        BindPhoneNumberActivity bind = next(login, BindPhoneNumberActivity.class);
        String mobile = newMobile();
        type(bind, R.id.userNameEdit, mobile);
        click(bind, R.id.requestCheckCodeBtn);
        type(bind, R.id.checkCodeEdit, server.store.smsCode(mobile, "v_mobile_bind"));
        click(bind, R.id.okBtn);
        expectToast("绑定成功");
        next(bind, MainTabActivity.class);
        Store.User user = server.store.userByMobile(mobile);
        TextView name = (TextView) more.getView().findViewById(R.id.userNameItem);
        waitFor("the Me tab shows the user", () -> user.uname.equals(name.getText().toString()));
        // With the session cleared, the same WeChat code logs straight in: the success toast shows
        // and login starts no bind screen.
        UserSession.clearUser();
        click(login, R.id.weChatLogin);
        weChatAnswers(BaseResp.ErrCode.ERR_OK, code);
        expectToast("登录成功");
        assertEquals(user.id, (long) server.store.tokens.get(UserSession.getAccessToken()));
        assertNull(started(login));
    }

    /** WeChat answers the login request by starting the app's callback screen. */
    private void weChatAnswers(int errCode, String code) {
        // The callback screen must finish itself after handling the answer, which the assert
        // checks.
        Intent answer = new Intent(app(), WXEntryActivity.class).putExtra("type", "login").putExtra("errCode", errCode).putExtra("code", code);
        assertTrue(open(WXEntryActivity.class, answer).isFinishing());
    }

    @Test
    public void aStaleTokenLogsOutAndOpensLogin() {
        loginAsNewUser();
        // Removing the token on the server through seed leaves the app holding a token the server
        // rejects; opening the Me tab then shows the expiry toast, clears the session and opens
        // login.
        seed(() -> server.store.tokens.remove(UserSession.getAccessToken()));
        MainTabActivity main = launch();
        tab(main, R.id.tab4, MoreFragment.class);
        expectToast("Token过期，请重新登录");
        assertFalse(UserSession.isLoggedIn());
        next(main, LoginActivity.class);
    }
}
