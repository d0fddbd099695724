/*
 * Changes the phone number in two screens, each confirmed by an SMS code that the test reads from
 * the server's Store, keyed by number and purpose. The first screen checks the old number and the
 * second registers the new one. The result is checked on the server, on the account row and in
 * UserSession. A second test walks each screen's field checks in order.
 */
package com.garrino.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garrino.app.application.UserSession;
import com.garrino.module.more.view.AccountActivity;
import com.garrino.module.more.view.EditPhoneNumberActivity;
import com.garrino.module.more.view.EditPhoneNumberSecondActivity;
import com.garrino.module.more.view.MoreFragment;
import com.garrino.xiaosi.R;

import org.junit.Test;

import stubserver.Store;

public class ChangePhoneTest extends AccountBase {
    @Test
    public void phoneNumberChangesInTwoStepsWithSmsCodes() {
        Store.User u = loginAsNewUser();
        String old = u.mobile, fresh = newMobile();
        AccountActivity account = openAccount();
        click(account, R.id.phoneItem);
        EditPhoneNumberActivity first = next(account, EditPhoneNumberActivity.class);
        assertEquals(old, text(first, R.id.userNameEdit));
        click(first, R.id.requestCheckCodeBtn);
        // Purpose "v_mobile_verify" is the code for the current number; step two uses
        // "v_mobile_remobi" for the new number.
        waitFor("sms to the old number", () -> server.store.smsCode(old, "v_mobile_verify") != null);
        type(first, R.id.checkCodeEdit, server.store.smsCode(old, "v_mobile_verify"));
        click(first, R.id.nextStepBtn);
        // The first screen must finish before the second one is taken from its started intents.
        waitFor("step 1 done", first::isFinishing);
        EditPhoneNumberSecondActivity second = next(first, EditPhoneNumberSecondActivity.class);
        type(second, R.id.userNameEdit, fresh);
        click(second, R.id.requestCheckCodeBtn);
        waitFor("sms to the new number", () -> server.store.smsCode(fresh, "v_mobile_remobi") != null);
        type(second, R.id.checkCodeEdit, server.store.smsCode(fresh, "v_mobile_remobi"));
        click(second, R.id.nextStepBtn);
        expectToast("修改成功");
        assertEquals(fresh, u.mobile);
        assertEquals(fresh, detail(account, R.id.phoneItem));
        assertEquals(fresh, UserSession.getUser().mobile);
    }

    @Test
    public void phoneStepsCheckTheirFields() {
        String mobile = loginAsNewUser().mobile;
        AccountActivity account = openAccount();
        click(account, R.id.phoneItem);
        EditPhoneNumberActivity first = next(account, EditPhoneNumberActivity.class);
        click(first, R.id.nextStepBtn);
        expectToast("请输入短信验证码");
        // No code was requested, so any code fails; this reaches the server's check, past the
        // empty-field check.
        type(first, R.id.checkCodeEdit, "000000");
        click(first, R.id.nextStepBtn);
        expectToast("验证码错误");
        type(first, R.id.userNameEdit, "");
        // With the number cleared the request button disables itself, and the next step names the
        // missing number.
        assertFalse(first.findViewById(R.id.requestCheckCodeBtn).isEnabled());
        click(first, R.id.nextStepBtn);
        expectToast("请输入当前手机号");

        // Opened directly, so its fields start empty and each click shows the first failing check.
        EditPhoneNumberSecondActivity second = open(EditPhoneNumberSecondActivity.class);
        click(second, R.id.requestCheckCodeBtn);
        expectToast("请输新手机号");
        click(second, R.id.nextStepBtn);
        expectToast("请输入新手机号");
        // The user's own number is already registered, so the server refuses to send a code; the
        // button must stay clickable afterwards.
        type(second, R.id.userNameEdit, mobile);
        click(second, R.id.nextStepBtn);
        expectToast("请输入短信验证码");
        click(second, R.id.requestCheckCodeBtn);
        expectToast("该手机号已注册");
        assertTrue(second.findViewById(R.id.requestCheckCodeBtn).isClickable());
    }

    private AccountActivity openAccount() {
        MoreFragment me = meTab();
        click(me, R.id.avatar);
        return next(me, AccountActivity.class);
    }
}
