/*
 * Withdraws from the balance to a stored bank card, confirmed in a pay-password dialog, then
 * checks the amount rules and the password checks. WalletBase.card seeds the cards at the server;
 * payPasswordDialog waits for the dialog to load its balance and checks the amount it asks for.
 */
package com.garrino.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garrino.module.more.view.MyWalletActivity;
import com.garrino.module.more.view.WithdrawActivity;
import com.garrino.xiaosi.R;

import org.junit.Test;

import stubserver.Store;

public class WithdrawTest extends WalletBase {
    @Test
    public void withdrawToACardAfterThePayPassword() {
        Store.User u = loginAsNewUser();
        server.record(u.id, 4, 2, 350, "账户充值");
        card(u, 1, "6222020000001111");
        card(u, 4, "6013820000002222");
        u.payPassword = "246810";
        MyWalletActivity wallet = wallet();
        WithdrawActivity withdraw = openWithdraw(wallet);
        assertEquals("可提现余额 350.00", text(withdraw, R.id.balanceText));
        RadioGroup banks = (RadioGroup) withdraw.findViewById(R.id.bankGroup);
        // Child 2 of the bank group is the card ending 2222, labelled with its bank name and those
        // four digits.
        assertEquals("中国银行（2222）", ((RadioButton) banks.getChildAt(2)).getText().toString());
        ((RadioButton) banks.getChildAt(2)).setChecked(true);
        type(withdraw, R.id.withdrawMoneyEdit, "300");
        click(withdraw, R.id.okButton);
        Dialog dialog = payPasswordDialog("支付300.00");
        pay(dialog, "246810");
        expectToast("申请提现成功");
        // The withdrawal is the user's trade of type 5, -300, titled with the card's last four
        // digits; 350 - 300 leaves 50.
        Store.Trade t = server.store.records.values().stream().filter(x -> x.userId == u.id && x.type == 5).findFirst().get();
        assertEquals(-300, t.money, 0);
        assertEquals("尾号2222", t.title);
        assertEquals(50, server.store.balance(u.id), 0);
        returnTo(wallet, withdraw);
        assertFalse(wallet.isFinishing());
        waitFor("new balance", () -> text(wallet, R.id.balanceText).equals("可用余额：50.00晓币"));
        // The withdrawn 300 now shows as frozen on the wallet.
        assertEquals("300.00", text(wallet, R.id.frozenText));
    }

    @Test
    public void withdrawAmountRulesAndPayPasswordCheck() {
        Store.User u = loginAsNewUser();
        server.record(u.id, 4, 2, 500, "账户充值");
        card(u, 3, "6228480000003333");
        MyWalletActivity wallet = wallet();
        WithdrawActivity withdraw = openWithdraw(wallet);
        assertFalse(withdraw.findViewById(R.id.okButton).isEnabled());
        // A non-number, an amount of 100 or less and a non-multiple of 100 are each refused with
        // an alert.
        String[][] rules = {{"1x", "请输入正确的提现金额"}, {"99.9", "提现金额必须大于100"}, {"250", "提现金额必须是100的整数倍"}};
        for (String[] rule : rules) {
            type(withdraw, R.id.withdrawMoneyEdit, rule[0]);
            click(withdraw, R.id.okButton);
            expectAlert(rule[1]);
        }
        // "200.09" passes the rules and the dialog asks for 200.00, so the decimals are dropped
        // before the checks.
        type(withdraw, R.id.withdrawMoneyEdit, "200.09");
        click(withdraw, R.id.okButton);
        // Without a pay password, OK shows the set-password prompt, cancelled here so the screen
        // stays.
        Dialog prompt = dialog(R.id.titleText);
        assertEquals("请先设置支付密码", text(prompt, R.id.titleText));
        prompt.findViewById(R.id.cancel).performClick();

        u.payPassword = "135790";
        click(withdraw, R.id.okButton);
        Dialog dialog = payPasswordDialog("支付200.00");
        // An empty entry is caught in the dialog with an alert; a wrong one is refused by the
        // server, and the 500 balance is unchanged.
        pay(dialog, "");
        expectAlert("请输入密码");
        pay(dialog, "000000");
        expectToast("支付密码错误");
        assertEquals(500, server.store.balance(u.id), 0);
    }

    private WithdrawActivity openWithdraw(MyWalletActivity wallet) {
        click(wallet, R.id.withdrawItem);
        return next(wallet, WithdrawActivity.class);
    }

    private static Dialog payPasswordDialog(String money) {
        Dialog d = dialog(R.id.payMoneyText);
        waitFor("balance", () -> !text(d, R.id.balanceText).isEmpty());
        assertEquals(money, text(d, R.id.payMoneyText));
        return d;
    }
}
