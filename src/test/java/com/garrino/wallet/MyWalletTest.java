/*
 * Checks the wallet's summary figures and where each row leads, for a new user with no pay
 * password and no card.
 */
package com.garrino.wallet;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import com.garrino.module.more.view.AddBankCardActivity;
import com.garrino.module.more.view.BankCardActivity;
import com.garrino.module.more.view.MyWalletActivity;
import com.garrino.module.more.view.RechargeActivity;
import com.garrino.module.more.view.SetPayPasswordActivity;
import com.garrino.module.more.view.TradeRecordTabActivity;
import com.garrino.xiaosi.R;

import org.junit.Test;

import stubserver.Store;

public class MyWalletTest extends WalletBase {
    @Test
    public void walletShowsTheSummaryAndRoutesItsRows() {
        Store.User u = loginAsNewUser();
        // The 500 and -120.5 entries plus a -100 entry recorded with 1 instead of 2 give: balance
        // 500 - 120.5 - 100 = 279.50, total 379.50 (balance plus the 100 shown as frozen), income
        // 500.00 and pay 120.50.
        server.record(u.id, 4, 2, 500, "账户充值");
        server.record(u.id, 4, 2, -120.5, "账户充值");
        server.record(u.id, 4, 1, -100, "账户充值");
        MyWalletActivity wallet = wallet();
        assertEquals("可用余额：279.50晓币", text(wallet, R.id.balanceText));
        assertEquals("379.50", text(wallet, R.id.totalText));
        assertEquals("500.00", text(wallet, R.id.incomeText));
        assertEquals("120.50", text(wallet, R.id.payText));
        assertEquals("100.00", text(wallet, R.id.frozenText));
        assertEquals("未设置", detail(wallet, R.id.payPasswordItem));

        // Without a pay password, the transfer row first shows a prompt whose confirm button opens
        // the set-password screen.
        click(wallet, R.id.transferItem);
        Dialog prompt = dialog(R.id.titleText);
        assertEquals("请先设置支付密码", text(prompt, R.id.titleText));
        prompt.findViewById(R.id.sure).performClick();
        next(wallet, SetPayPasswordActivity.class);
        click(wallet, R.id.payPasswordItem);
        next(wallet, SetPayPasswordActivity.class);
        click(wallet, R.id.rechargeItem);
        next(wallet, RechargeActivity.class);
        // With no card on file, withdraw leads to the add-card screen.
        click(wallet, R.id.withdrawItem);
        next(wallet, AddBankCardActivity.class);
        click(wallet, R.id.tradeRecordItem);
        next(wallet, TradeRecordTabActivity.class);
        click(wallet, R.id.bankItem);
        next(wallet, BankCardActivity.class);
    }
}
