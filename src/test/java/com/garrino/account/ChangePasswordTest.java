/*
 * Changes the login password through Me tab, then settings, then the change screen, checking the
 * server's stored password after each try. A wrong old password or mismatched new fields leave the
 * stored "abc123" untouched. Clearing the password on the server switches the same screen into set
 * mode, without the old-password field.
 */
package com.garrino.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.garrino.module.more.view.ChangePasswordActivity;
import com.garrino.module.more.view.MoreFragment;
import com.garrino.module.more.view.SettingActivity;
import com.garrino.xiaosi.R;

import org.junit.Test;

import stubserver.Store;

public class ChangePasswordTest extends AccountBase {
    @Test
    public void loginPasswordChangesWhenTheOldOneIsRight() {
        Store.User u = loginAsNewUser();
        ChangePasswordActivity change = openChangePassword();
        type(change, R.id.oldPassword, "wrong1");
        type(change, R.id.newPassword, "xyz789");
        type(change, R.id.newPasswordVerify, "xyz789");
        click(change, R.id.changeBtn);
        expectToast("原密码错误");
        // The app's error toast is not enough: the server record must still hold the password
        // loginAsNewUser set.
        assertEquals("abc123", u.password);
        // Only the old password is retyped; both new fields keep "xyz789" from the failed try.
        type(change, R.id.oldPassword, "abc123");
        click(change, R.id.changeBtn);
        expectToast("修改密码成功");
        assertTrue(change.isFinishing());
        assertEquals("xyz789", u.password);
    }

    @Test
    public void changePasswordChecksItsFieldsAndSetsAMissingPassword() {
        Store.User u = loginAsNewUser();
        ChangePasswordActivity change = openChangePassword();
        assertFalse(change.findViewById(R.id.changeBtn).isEnabled());
        type(change, R.id.oldPassword, "abc123");
        type(change, R.id.newPassword, "xyz789");
        // The button stays disabled with two of the three fields filled.
        assertFalse(change.findViewById(R.id.changeBtn).isEnabled());
        type(change, R.id.newPasswordVerify, "xyz788");
        click(change, R.id.changeBtn);
        expectToast("两次新密码输入不一致");
        assertEquals("abc123", u.password);

        // Done on the server record only; the screen opened next must find that no password exists
        // and change its title and fields.
        u.password = null;
        ChangePasswordActivity set = open(ChangePasswordActivity.class);
        waitFor("set mode", () -> "设置密码".equals(text(set, R.id.title)));
        assertEquals(View.GONE, set.findViewById(R.id.oldPassword).getVisibility());
        type(set, R.id.newPassword, "set456");
        type(set, R.id.newPasswordVerify, "set456");
        click(set, R.id.changeBtn);
        expectToast("设置密码成功");
        assertEquals("set456", u.password);
    }

    private ChangePasswordActivity openChangePassword() {
        MoreFragment me = meTab();
        click(me, R.id.settingItem);
        SettingActivity settings = next(me, SettingActivity.class);
        click(settings, R.id.modifyPasswordItem);
        return next(settings, ChangePasswordActivity.class);
    }
}
