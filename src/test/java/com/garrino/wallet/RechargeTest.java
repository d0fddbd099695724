/*
 * Recharges the wallet through the Alipay flow stubbed by PayTask and checks the balance at the
 * server, then the amount checks and the orders that unpaid attempts leave behind.
 */
package com.garrino.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.sdk.app.PayTask;
import com.garrino.module.more.view.MyWalletActivity;
import com.garrino.module.more.view.RechargeActivity;
import com.garrino.xiaosi.R;

import org.junit.Test;

import stubserver.Store;

public class RechargeTest extends WalletBase {
    @Test
    public void rechargePaidThroughAlipayGrowsTheBalance() {
        Store.User u = loginAsNewUser();
        MyWalletActivity wallet = wallet();
        click(wallet, R.id.rechargeItem);
        RechargeActivity recharge = next(wallet, RechargeActivity.class);
        type(recharge, R.id.rechargeMoneyEdit, "88.888");
        // The stub's result status is set before the tap so this payment counts as paid.
        PayTask.nextResultStatus = "9000";
        click(recharge, R.id.payButton);
        expectToast("支付成功");
        assertTrue(recharge.isFinishing());
        // "88.888" credits 88.88, not 88.89, so the amount is cut to two decimals rather than
        // rounded.
        assertEquals(88.88, server.store.balance(u.id), 0.001);
        returnTo(wallet, recharge);
        waitFor("new balance", () -> text(wallet, R.id.balanceText).equals("可用余额：88.88晓币"));
    }

    @Test
    public void rechargeChecksTheAmountAndUnpaidOrdersLeaveTheBalance() {
        Store.User u = loginAsNewUser();
        MyWalletActivity wallet = wallet();
        click(wallet, R.id.rechargeItem);
        RechargeActivity recharge = next(wallet, RechargeActivity.class);
        click(recharge, R.id.payButton);
        expectAlert("请输入充值金额");
        type(recharge, R.id.rechargeMoneyEdit, "1a");
        click(recharge, R.id.payButton);
        expectAlert("请输入正确的充值金额");
        type(recharge, R.id.rechargeMoneyEdit, "50");
        click(recharge, R.id.payButton);
        // This 50 payment ends in the failure alert, and the WeChat attempt below in the
        // not-installed alert.
        expectAlert("支付失败");
        click(recharge, R.id.payTypeWeixinRadio);
        click(recharge, R.id.payButton);
        expectAlert("未安装微信app");
        int orders = 0;
        // Both attempts created a 50 order still at status 1, and neither added to the balance.
        for (Store.Order o : server.store.orders.values()) if (o.userId == u.id && o.status == 1 && o.amount == 50) orders++;
        assertEquals(2, orders);
        assertEquals(0, server.store.balance(u.id), 0);
    }
}
