/*
 * Covers the annual fee screen opened from the adviser hub. A personal adviser who starts on plan3
 * switches to the normal plan and then renews it. Both payments come out of the server balance. A
 * company adviser with no balance is first sent through a recharge, and then the same switch
 * succeeds. The prices on the options are checked against what leaves the balance.
 */
package com.garrino.adviser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.garrino.app.application.UserSession;
import com.garrino.module.main.view.MainTabActivity;
import com.garrino.module.more.view.GarrinoAccountActivity;
import com.garrino.module.more.view.GarrinoAnnualFeeActivity;
import com.garrino.xiaosi.R;

import java.time.LocalDateTime;

import org.junit.Test;

import stubserver.Store;

public class AnnualFeeTest extends AdviserBase {
    @Test
    public void adviserChangesFreePlanToNormalFeeThenRenewsItFromTheBalance() {
        MainTabActivity main = launch();
        // 600 covers two normal-plan payments of 300: one to switch and one to renew.
        long id = loginWithBalance(600).id;
        GarrinoAccountActivity hub = becomeAdviser(main, false, R.id.plan3);
        Store.Adviser a = server.store.advisers.get(id);
        click(hub, R.id.garrinoPlan);
        GarrinoAnnualFeeActivity fee = next(hub, GarrinoAnnualFeeActivity.class);
        assertEquals("免费寻答", text(fee, R.id.annualFeeTypeText));
        // Each radio label carries the plan name and its yearly price on two lines.
        assertEquals("授权寻答\n500晓币/年", text(fee, R.id.authorizeFeeRadio));
        assertEquals("普通寻答\n300晓币/年", text(fee, R.id.normalFeeRadio));
        click(fee, R.id.normalFeeRadio);
        click(fee, R.id.okButton);
        tapInDialog("确定");
        expectToast("修改迅答年费成功");
        assertEquals(1, a.feeType);
        // 600 less the 300 paid for the switch.
        assertEquals(300, server.store.balance(id), 0.001);
        // Kept so the renewal can be checked to add exactly one year to this time.
        String until = a.feeValidTime;

        click(hub, R.id.garrinoPlan);
        GarrinoAnnualFeeActivity renew = next(hub, GarrinoAnnualFeeActivity.class);
        assertEquals("普通寻答", text(renew, R.id.annualFeeTypeText));
        assertEquals("300晓币/年", text(renew, R.id.annualFeeText));
        assertEquals("已扣费", text(renew, R.id.payStateText));
        // From index 13 on, the time text must equal the first ten characters of the validity
        // time, with dashes turned into dots.
        assertEquals(until.substring(0, 10).replace('-', '.'), text(renew, R.id.timeText).substring(13));
        click(renew, R.id.normalFeeRadio);
        click(renew, R.id.okButton);
        tapInDialog("确定");
        expectToast("续费成功");
        // Both times are parsed with the store's TIME format, and the renewal extends the previous
        // validity by exactly one year.
        assertEquals(LocalDateTime.parse(until, Store.TIME).plusYears(1), LocalDateTime.parse(a.feeValidTime, Store.TIME));
        // The renewal takes the remaining 300.
        assertEquals(0, server.store.balance(id), 0.001);
    }

    @Test
    public void companyAdviserShortOfTheFeeRechargesBeforePaying() {
        MainTabActivity main = launch();
        long id = loginAsNewUser().id;
        // A new user with no balance, registered as a company adviser.
        GarrinoAccountActivity hub = becomeAdviser(main, true, R.id.plan3);
        // On this plan the payment row first shows a dialog, and 立即缴纳 opens the fee screen.
        click(hub, R.id.paymentItem);
        tapInDialog("立即缴纳");
        GarrinoAnnualFeeActivity fee = next(hub, GarrinoAnnualFeeActivity.class);
        // A company adviser gets no authorised option and only the normal plan, at 1000 a year.
        assertEquals(View.GONE, fee.findViewById(R.id.authorizeFeeRadio).getVisibility());
        assertEquals("普通寻答\n1000晓币/年", text(fee, R.id.normalFeeRadio));
        click(fee, R.id.normalFeeRadio);
        click(fee, R.id.okButton);
        // A short balance shows this message in place of the confirm dialog.
        assertNotNull(find(dialog(R.id.contentText).getWindow().getDecorView(), "抱歉，当前账户余额不足请先充值"));
        tapInDialog("充值");
        // Nothing has changed yet: the fee type is still the 3 set by registering on plan3.
        assertEquals(3, server.store.advisers.get(id).feeType);
        // Recharging exactly 1000 leaves the balance at zero once the fee is paid.
        recharge(fee, "1000");
        waitFor("balance", () -> UserSession.getUser().finance.balance >= 1000);
        click(fee, R.id.okButton);
        tapInDialog("确定");
        expectToast("修改迅答年费成功");
        assertEquals(1, server.store.advisers.get(id).feeType);
        assertEquals(0, server.store.balance(id), 0.001);
    }
}
