/*
 * Transfers money to another registered user in three steps (recipient, amount with message, pay
 * password) and checks both balances at the server, then each step's validation. The recipient is
 * added before loginAsNewUser so the session belongs to the sender.
 */
package com.garrino.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garrino.module.more.view.MyWalletActivity;
import com.garrino.module.more.view.TransferFirstStepActivity;
import com.garrino.module.more.view.TransferSecondStepActivity;
import com.garrino.module.more.view.TransferThirdStepActivity;
import com.garrino.xiaosi.R;

import org.junit.Test;

import stubserver.Store;

public class TransferTest extends WalletBase {
    @Test
    public void transferToAnotherUserInThreeSteps() {
        Store.User to = server.addUser(newMobile(), "abc123");
        Store.User u = loginAsNewUser();
        server.record(u.id, 4, 2, 100, "账户充值");
        u.payPassword = "112233";
        MyWalletActivity wallet = wallet();
        click(wallet, R.id.transferItem);
        TransferFirstStepActivity first = next(wallet, TransferFirstStepActivity.class);
        type(first, R.id.accountText, to.mobile);
        click(first, R.id.nextButton);
        TransferSecondStepActivity second = next(first, TransferSecondStepActivity.class);
        // The second step names the recipient by their server user name.
        assertEquals("转给" + to.uname, text(second, R.id.transferToName));
        // "60.59" moves 60.5: the sender drops from 100 to 39.5 and the recipient rises to 60.5,
        // so the amount keeps one decimal and the rest is cut off.
        type(second, R.id.moneyEdit, "60.59");
        type(second, R.id.messageEdit, "还你的书钱");
        click(second, R.id.nextButton);
        TransferThirdStepActivity third = next(second, TransferThirdStepActivity.class);
        type(third, R.id.passwordItem, "112233");
        click(third, R.id.completedButton);
        expectToast("转账成功");
        assertEquals(39.5, server.store.balance(u.id), 0.001);
        assertEquals(60.5, server.store.balance(to.id), 0.001);
        // Each step returns to the one before, and the first step finishes on the way back to the
        // wallet.
        returnTo(second, third);
        returnTo(first, second);
        returnTo(wallet, first);
        assertTrue(first.isFinishing());
        waitFor("new balance", () -> text(wallet, R.id.balanceText).equals("可用余额：39.50晓币"));
    }

    @Test
    public void transferChecksRecipientAmountAndPayPassword() {
        Store.User to = server.addUser(newMobile(), "abc123");
        Store.User u = loginAsNewUser();
        server.record(u.id, 4, 2, 50, "账户充值");
        u.payPassword = "112233";
        MyWalletActivity wallet = wallet();
        click(wallet, R.id.transferItem);
        TransferFirstStepActivity first = next(wallet, TransferFirstStepActivity.class);
        // Empty, own and malformed numbers fail locally with alerts; a well-formed number the
        // server does not know fails with a toast.
        String[][] accounts = {{"", "请输入对方账号"}, {u.mobile, "不能转账给自己"}, {"13x", "请输入正确的手机号"}};
        for (String[] a : accounts) {
            type(first, R.id.accountText, a[0]);
            click(first, R.id.nextButton);
            expectAlert(a[1]);
        }
        type(first, R.id.accountText, "13000000000");
        click(first, R.id.nextButton);
        expectToast("用户不存在");
        type(first, R.id.accountText, to.mobile);
        click(first, R.id.nextButton);
        TransferSecondStepActivity second = next(first, TransferSecondStepActivity.class);
        // "50.1" exceeds the 50 balance, while "50.09" below passes, which fits the amount being
        // cut to 50.0 before the balance check.
        String[][] amounts = {{"", "请输入转账金额"}, {"5y", "请输入正确的转账金额"}, {"50.1", "账户余额不足"}};
        for (String[] a : amounts) {
            type(second, R.id.moneyEdit, a[0]);
            click(second, R.id.nextButton);
            expectAlert(a[1]);
        }
        type(second, R.id.moneyEdit, "50.09");
        click(second, R.id.nextButton);
        TransferThirdStepActivity third = next(second, TransferThirdStepActivity.class);
        click(third, R.id.completedButton);
        // An empty password is caught locally; a wrong one is refused by the server, and neither
        // balance moves.
        expectAlert("请输入支付密码");
        type(third, R.id.passwordItem, "332211");
        click(third, R.id.completedButton);
        expectToast("支付密码错误");
        assertEquals(50, server.store.balance(u.id), 0);
        assertEquals(0, server.store.balance(to.id), 0);
    }
}
