/*
 * Covers paying an unpaid order from its detail screen against the stub server. The first test
 * makes an unpaid order through a failed Alipay purchase. It then pays the order from the detail
 * screen with the platform balance behind a pay password and checks the order status, the
 * remaining balance and the refreshed list row. The second test seeds an unpaid order and walks
 * the failing branches in turn: no pay password set, a wrong password, too little balance, WeChat
 * not installed and a failed Alipay result. A successful Alipay payment comes last.
 */
package com.garrino.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.garrino.module.main.view.MainTabActivity;
import com.garrino.module.more.view.MyOrderTabActivity;
import com.garrino.module.more.view.OrderDetailActivity;
import com.garrino.module.more.view.PayPasswordDialog;
import com.garrino.module.more.view.SetPayPasswordActivity;
import com.garrino.xiaosi.R;

import in.teze.widget.TzDialog;

import org.junit.Test;

import stubserver.Store;

public class OrderDetailTest extends OrderBase {
    @Test
    public void orderDetailShowsTheOrderAndPaysWithTheBalance() {
        Store.Service x = service("王顾问", 1, 100f, null);
        Store.User me = loginAsNewUser();
        me.payPassword = "123456";
        // A 300 recharge record sets up the balance checked later: 300 minus the 100 price leaves
        // 200.
        server.record(me.id, 4, 2, 300, "账户充值");
        MainTabActivity main = launch();
        // With paid false, buy expects the payment-failed alert, so the order stays unpaid (等待付款)
        // and the detail screen offers payment.
        buy(main, x, false);
        MyOrderTabActivity orders = meRow(main, R.id.orderItem, MyOrderTabActivity.class);
        ListView list = page(orders, 0, 1);
        tapRow(list, 0);
        OrderDetailActivity detail = next(orders, OrderDetailActivity.class);
        waitFor("order", () -> text(detail, R.id.orderStatusText).equals("等待付款"));
        assertEquals("王顾问", text(detail, R.id.nameText));
        assertEquals("私人顾问", text(detail, R.id.typeText));
        assertEquals("￥100", text(detail, R.id.amountText));

        click(detail, R.id.payButton);
        pay(dialog(PayPasswordDialog.class), "123456");
        expectToast("支付成功");
        assertTrue(detail.isFinishing());
        Store.Order o = server.store.orders.values().stream().filter(y -> y.userId == me.id).findFirst().get();
        assertEquals(5, o.status);
        assertEquals(200.0, server.store.balance(me.id), 0.001);
        returnTo(orders, detail);
        waitFor("list refreshed", () -> count(list) == 1 && rowText(list, 0, R.id.statusText).equals("交易成功"));
    }

    @Test
    public void orderPayBranches() {
        Store.User me = loginAsNewUser();
        // Status 1 is the unpaid state that the detail screen shows as 等待付款. The new user has no
        // recharge record and no pay password yet.
        Store.Order o = order(me, service("孙顾问", 4, 40f, null), 1);
        MyOrderTabActivity orders = meRow(launch(), R.id.orderItem, MyOrderTabActivity.class);
        row(page(orders, 0, 1), 0).findViewById(R.id.payButton).performClick();
        OrderDetailActivity detail = next(orders, OrderDetailActivity.class);
        waitFor("order", () -> text(detail, R.id.orderStatusText).equals("等待付款"));

        click(detail, R.id.payButton);
        TzDialog ask = dialog(TzDialog.class);
        assertEquals("请先设置支付密码", ((TextView) ask.findViewById(R.id.titleText)).getText().toString());
        ask.findViewById(R.id.sure).performClick();
        next(detail, SetPayPasswordActivity.class);

        // Setting the password on the server's user object is enough for the next pay attempt to
        // reach the password dialog without leaving the screen.
        me.payPassword = "123456";
        click(detail, R.id.payButton);
        PayPasswordDialog password = dialog(PayPasswordDialog.class);
        pay(password, "654321");
        expectToast("支付密码错误");
        pay(password, "123456");
        // The correct password still fails here because the user's balance is empty against the 40
        // price.
        expectToast("账户余额不足");
        password.dismiss();

        click(detail, R.id.payTypeWeixinRadio);
        click(detail, R.id.payButton);
        expectAlert("未安装微信app");
        click(detail, R.id.payTypeAlipayRadio);
        click(detail, R.id.payButton);
        expectAlert("支付失败");
        // None of the failed paths changed the order, so it is still at status 1.
        assertEquals(1, o.status);

        PayTask.nextResultStatus = "9000";
        click(detail, R.id.payButton);
        expectToast("支付成功");
        assertEquals(5, o.status);
        // The Alipay payment leaves the balance untouched at zero, unlike the balance path in the
        // first test.
        assertEquals(0.0, server.store.balance(me.id), 0.001);
    }
}
