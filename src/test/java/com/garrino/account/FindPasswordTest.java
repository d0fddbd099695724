/*
 * Resets a forgotten password with an SMS code read from the Store, then logs in with it on the
 * same login screen the reset was opened from. The second test fills the four fields from a table
 * and expects the toast of the first failing check for each row. It also expects a code request
 * for an unregistered number to be refused.
 */
package com.garrino.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garrino.app.application.UserSession;
import com.garrino.module.more.view.FindPasswordActivity;
import com.garrino.module.more.view.LoginActivity;
import com.garrino.module.more.view.MoreFragment;
import com.garrino.xiaosi.R;

import org.junit.Test;

public class FindPasswordTest extends AccountBase {
    @Test
    public void forgottenPasswordIsResetBySmsCodeThenLogsIn() {
        String mobile = newMobile();
        server.addUser(mobile, "old123");
        MoreFragment me = meTab();
        click(me, R.id.avatar);
        LoginActivity login = next(me, LoginActivity.class);
        click(login, R.id.forgetPassword);
        FindPasswordActivity find = next(login, FindPasswordActivity.class);
        type(find, R.id.userNameEdit, mobile);
        click(find, R.id.requestCheckCodeBtn);
        // The code is looked up under purpose "v_mobile_repwd", which is distinct from the
        // phone-change purposes.
        waitFor("sms", () -> server.store.smsCode(mobile, "v_mobile_repwd") != null);
        type(find, R.id.checkCodeEdit, server.store.smsCode(mobile, "v_mobile_repwd"));
        type(find, R.id.passwordEdit, "new456");
        type(find, R.id.passwordAgain, "new456");
        click(find, R.id.findPasswordBtn);
        expectToast("密码设置成功");
        assertTrue(find.isFinishing());
        assertEquals("new456", server.store.userByMobile(mobile).password);

        // The reset screen finished, so this types into the LoginActivity under it, which is still
        // open.
        type(login, R.id.userNameEdit, mobile);
        type(login, R.id.passwordEdit, "new456");
        click(login, R.id.loginBtn);
        waitFor("login", UserSession::isLoggedIn);
        assertEquals(mobile, UserSession.getUser().mobile);
    }

    @Test
    public void resetChecksItsFieldsInOrder() {
        FindPasswordActivity find = open(FindPasswordActivity.class);
        // The request button starts disabled while the number field is empty.
        assertFalse(find.findViewById(R.id.requestCheckCodeBtn).isEnabled());
        // Each row adds one more valid field than the one before, so the expected toast moves one
        // check further on; "1390000" has 7 digits and still counts as no number.
        String[][] cases = {
                {"1390000", "", "", "", "请输入手机号"},
                {"13900000000", "", "", "", "请输入验证码"},
                {"13900000000", "123456", "", "", "请输入密码"},
                {"13900000000", "123456", "abc123", "", "请输入确认密码"},
                {"13900000000", "123456", "abc123", "abc124", "密码不一致"},
        };
        for (String[] c : cases) {
            type(find, R.id.userNameEdit, c[0]);
            type(find, R.id.checkCodeEdit, c[1]);
            type(find, R.id.passwordEdit, c[2]);
            type(find, R.id.passwordAgain, c[3]);
            click(find, R.id.findPasswordBtn);
            expectToast(c[4]);
        }
        // newMobile gives a number with no user on the server, so the code request fails.
        String unknown = newMobile();
        type(find, R.id.userNameEdit, unknown);
        click(find, R.id.requestCheckCodeBtn);
        expectToast("该手机号未注册");
    }
}
