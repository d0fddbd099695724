/*
 * Covers the my-orders screen. One test pages the buyer tab and cancels, pays and appraises from
 * rows. The other moves a custom order to its end from both the adviser's tab and the buyer's tab.
 * Orders come from OrderBase helpers and are checked against the store's status codes. The second
 * test switches users with login and a fresh launch, so each tab is seen by its own party.
 */
package com.garrino.order;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.garrino.module.main.view.MainTabActivity;
import com.garrino.module.more.view.MyOrderTabActivity;
import com.garrino.module.more.view.OrderAppraiseActivity;
import com.garrino.module.more.view.OrderDetailActivity;
import com.garrino.xiaosi.R;

import in.teze.widget.TzDialog;

import org.junit.Test;

import stubserver.Store;

public class MyOrderTest extends OrderBase {
    @Test
    public void myOrdersPagedWithPayCancelAndAppraiseFromRows() {
        Store.Service x = service("王顾问", 4, 50f, null);
        Store.User me = loginAsNewUser();
        // Ten seeded orders plus two bought in the app make twelve. The first page shows ten, and
        // the second page brings the count to 12.
        for (int i = 0; i < 10; i++) order(me, x, 5);
        MainTabActivity main = launch();
        buy(main, x, false);
        buy(main, x, false);
        MyOrderTabActivity orders = meRow(main, R.id.orderItem, MyOrderTabActivity.class);
        ListView buyer = page(orders, 0, 10);
        // Row 0 is the newest order, one of the two just bought, and it is still unpaid.
        assertEquals("等待付款", rowText(buyer, 0, R.id.statusText));
        assertEquals("王顾问", rowText(buyer, 0, R.id.nameText));
        assertEquals("总额 ￥ 50晓币", rowText(buyer, 0, R.id.amountText));
        scrollToEnd(buyer);
        waitFor("page 2", () -> count(buyer) == 12);

        rowView(buyer, 0).findViewById(R.id.cancelButton).performClick();
        waitFor("cancel", () -> rowText(buyer, 0, R.id.statusText).equals("交易取消"));
        // In store order, mine[11] is the order that row 0 shows, now cancelled with status 9.
        // mine[10] is the order behind row 1.
        Store.Order[] mine = server.store.orders.values().stream().filter(o -> o.userId == me.id).toArray(Store.Order[]::new);
        assertEquals(9, mine[11].status);
        assertEquals(View.GONE, rowView(buyer, 0).findViewById(R.id.payButton).getVisibility());

        rowView(buyer, 1).findViewById(R.id.payButton).performClick();
        assertEquals(String.valueOf(mine[10].id), text(next(orders, OrderDetailActivity.class), R.id.orderNumberText));
        // Row 11, the oldest seeded order, offers the appraise button.
        rowView(buyer, 11).findViewById(R.id.commentButton).performClick();
        next(orders, OrderAppraiseActivity.class);
    }

    @Test
    public void customizingFinishedFromBothTabs() {
        Store.User buyer = loginAsNewUser();
        Store.Service x = service("李顾问", 6, 1000f, question(buyer).id);
        buy(launch(), x, true);
        Store.Order o = server.store.orders.values().stream().filter(y -> y.moduleId == x.questionId).findFirst().get();
        // Buying the custom service leaves its order at status 11.
        assertEquals(11, o.status);

        login(server.store.users.get(x.adviserId));
        MyOrderTabActivity orders = meRow(launch(), R.id.orderItem, MyOrderTabActivity.class);
        click(orders, R.id.tab2);
        ListView sold = page(orders, 1, 1);
        assertEquals("定制中", rowText(sold, 0, R.id.statusText));
        // On the adviser's tab the pay button requests the end of the order. Confirming it sets
        // the store's status to 12.
        row(sold, 0).findViewById(R.id.payButton).performClick();
        dialog(TzDialog.class).findViewById(R.id.sure).performClick();
        waitFor("end requested", () -> rowText(sold, 0, R.id.statusText).equals("定制结束中"));
        assertEquals(12, o.status);

        login(buyer);
        orders = meRow(launch(), R.id.orderItem, MyOrderTabActivity.class);
        ListView bought = page(orders, 0, 1);
        // The buyer's same button then reads 确定完成. Confirming it sets status 5 and shows the
        // comment button.
        assertEquals("确定完成", rowText(bought, 0, R.id.payButton));
        row(bought, 0).findViewById(R.id.payButton).performClick();
        dialog(TzDialog.class).findViewById(R.id.sure).performClick();
        waitFor("finished", () -> rowText(bought, 0, R.id.statusText).equals("交易成功"));
        assertEquals(5, o.status);
        assertEquals(View.VISIBLE, row(bought, 0).findViewById(R.id.commentButton).getVisibility());
    }
}
