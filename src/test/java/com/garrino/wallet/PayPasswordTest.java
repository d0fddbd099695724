/*
 * Walks the pay password through set, change and SMS recovery, then the checks on each screen.
 * Local validation errors show as alerts and server rejections as toasts. Assertions read
 * payPassword on the Store.User from loginAsNewUser, which reflects each change made through the
 * screens, and the second test writes that field directly to give the user a password without the
 * UI.
 */
package com.garrino.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garrino.module.more.view.ChangePayPasswordActivity;
import com.garrino.module.more.view.FindPayPasswordFirstStepActivity;
import com.garrino.module.more.view.FindPayPasswordSecondStepActivity;
import com.garrino.module.more.view.MyWalletActivity;
import com.garrino.module.more.view.PayPasswordActivity;
import com.garrino.module.more.view.SetPayPasswordActivity;
import com.garrino.xiaosi.R;

import org.junit.Test;

import stubserver.Store;

public class PayPasswordTest extends WalletBase {
    @Test
    public void payPasswordSetChangedAndFoundBySms() {
        Store.User u = loginAsNewUser();
        MyWalletActivity wallet = wallet();
        click(wallet, R.id.payPasswordItem);
        SetPayPasswordActivity set = next(wallet, SetPayPasswordActivity.class);
        type(set, R.id.passwordItem, "123456");
        type(set, R.id.passwordAgainItem, "123456");
        click(set, R.id.okButton);
        expectToast("设置支付密码成功");
        assertEquals("123456", u.payPassword);
        returnTo(wallet, set);
        // Once a password exists, the row's detail text turns empty in place of the not-set label.
        waitFor("password set", () -> detail(wallet, R.id.payPasswordItem).isEmpty());

        click(wallet, R.id.payPasswordItem);
        PayPasswordActivity hub = next(wallet, PayPasswordActivity.class);
        click(hub, R.id.modifyPasswordItem);
        ChangePayPasswordActivity change = next(hub, ChangePayPasswordActivity.class);
        // The mobile is masked as its first three digits, four asterisks, then everything from
        // index 7, so an 11-digit number keeps three leading and four trailing digits.
        assertEquals("你正在为" + u.mobile.substring(0, 3) + "****" + u.mobile.substring(7) + "重置密码", text(change, R.id.mobileInstroductionText));
        type(change, R.id.originPasswordItem, "123456");
        type(change, R.id.newPasswordItem, "654321");
        type(change, R.id.newPasswordAgainItem, "654321");
        click(change, R.id.okButton);
        expectToast("修改密码成功");
        assertEquals("654321", u.payPassword);

        click(hub, R.id.findPasswordItem);
        FindPayPasswordFirstStepActivity first = next(hub, FindPayPasswordFirstStepActivity.class);
        // Recovery sends a code of kind "v_mobile_pay_remobi"; the test waits until the server has
        // issued it.
        assertEquals(u.mobile.substring(0, 3) + "****" + u.mobile.substring(7), text(first, R.id.mobileText));
        click(first, R.id.getCodeButton);
        waitFor("sms", () -> server.store.smsCode(u.mobile, "v_mobile_pay_remobi") != null);
        type(first, R.id.codeEdit, server.store.smsCode(u.mobile, "v_mobile_pay_remobi"));
        click(first, R.id.okButton);
        FindPayPasswordSecondStepActivity second = next(first, FindPayPasswordSecondStepActivity.class);
        type(second, R.id.passwordEdit, "888666");
        click(second, R.id.okButton);
        expectToast("重置支付密码成功");
        assertEquals("888666", u.payPassword);
        // Returning from the second step finishes the first, so recovery does not land back on it.
        returnTo(first, second);
        assertTrue(first.isFinishing());
    }

    @Test
    public void payPasswordChecksTheEntriesTheOldPasswordAndTheCode() {
        Store.User u = loginAsNewUser();
        MyWalletActivity wallet = wallet();
        click(wallet, R.id.payPasswordItem);
        SetPayPasswordActivity set = next(wallet, SetPayPasswordActivity.class);
        click(set, R.id.okButton);
        expectAlert("请输入密码");
        type(set, R.id.passwordItem, "123456");
        type(set, R.id.passwordAgainItem, "123465");
        click(set, R.id.okButton);
        expectAlert("两次密码输入不一致，请重新输入");
        // Neither failed attempt changes the server's record.
        assertEquals(null, u.payPassword);

        u.payPassword = "123456";
        ChangePayPasswordActivity change = open(ChangePayPasswordActivity.class);
        // Each row is old, new, repeat and the expected alert; all three fields are retyped every
        // pass, so no row inherits earlier values.
        String[][] entries = {{"", "", "", "请输入原密码"}, {"123456", "", "", "请输入新密码"}, {"123456", "111111", "111112", "两次新密码输入不一样，请重新输入"}};
        for (String[] e : entries) {
            type(change, R.id.originPasswordItem, e[0]);
            type(change, R.id.newPasswordItem, e[1]);
            type(change, R.id.newPasswordAgainItem, e[2]);
            click(change, R.id.okButton);
            expectAlert(e[3]);
        }
        // The new field still holds "111111" from the last row, so the local checks pass and the
        // server rejects the wrong old password.
        type(change, R.id.originPasswordItem, "654321");
        type(change, R.id.newPasswordAgainItem, "111111");
        click(change, R.id.okButton);
        expectToast("原支付密码错误");

        FindPayPasswordFirstStepActivity first = open(FindPayPasswordFirstStepActivity.class);
        click(first, R.id.getCodeButton);
        waitFor("sms", () -> server.store.smsCode(u.mobile, "v_mobile_pay_remobi") != null);
        // Picks a code sure to differ from the issued one: "111111" when the server sent "000000",
        // else "000000".
        type(first, R.id.codeEdit, "000000".equals(server.store.smsCode(u.mobile, "v_mobile_pay_remobi")) ? "111111" : "000000");
        click(first, R.id.okButton);
        expectToast("验证码错误");
        assertEquals("123456", u.payPassword);
    }
}
