/*
 * Drives the order appraisal screen end to end against the stub server. One test buys a service
 * through a successful Alipay payment, appraises the order from the order list, then checks the
 * order stored at the server and the adviser's comment record list. The other submits text without
 * choosing good or bad and checks that the alert appears and nothing is stored. Both rely on
 * OrderBase's service and order helpers, which seed the server's store before the app reads it.
 */
package com.garrino.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;

import com.garrino.module.more.view.GarrinoAccountActivity;
import com.garrino.module.more.view.GarrinoCommentActivity;
import com.garrino.module.more.view.GarrinoCommentFragment;
import com.garrino.module.main.view.MainTabActivity;
import com.garrino.module.more.view.MyOrderTabActivity;
import com.garrino.module.more.view.OrderAppraiseActivity;
import com.garrino.xiaosi.R;

import org.junit.Test;

import stubserver.Store;

public class OrderAppraiseTest extends OrderBase {
    @Test
    public void appraisalStoredAndShownOnTheAdvisersList() {
        // A null questionId makes buy take the plain service buy screen rather than the customize
        // one, here at price type 4 and 80.
        Store.Service x = service("赵顾问", 4, 80f, null);
        loginAsNewUser();
        MainTabActivity main = launch();
        buy(main, x, true);
        MyOrderTabActivity orders = meRow(main, R.id.orderItem, MyOrderTabActivity.class);
        ListView list = page(orders, 0, 1);
        row(list, 0).findViewById(R.id.commentButton).performClick();
        OrderAppraiseActivity appraise = next(orders, OrderAppraiseActivity.class);
        click(appraise, R.id.goodRadio);
        type(appraise, R.id.appraiseEdit, "解答清楚，很有帮助");
        click(appraise, R.id.submitButton);
        expectToast("评价订单成功");
        // The stored order is found by adviser id because the freshly made adviser has only this
        // one order; the assertion expects 1 for a good appraisal.
        Store.Order o = server.store.orders.values().stream().filter(y -> y.adviserId == x.adviserId).findFirst().get();
        assertEquals(Integer.valueOf(1), o.appraise);
        returnTo(orders, appraise);
        waitFor("list refreshed", () -> count(list) == 1 && row(list, 0).findViewById(R.id.commentButton).getVisibility() == View.GONE);

        // service created the adviser as a new user, so logging in as that user shows the
        // appraisal from the adviser's side.
        login(server.store.users.get(x.adviserId));
        GarrinoAccountActivity hub = meRow(launch(), R.id.garrinoItem, GarrinoAccountActivity.class);
        click(hub, R.id.commentRecordItem);
        GarrinoCommentActivity comments = next(hub, GarrinoCommentActivity.class);
        ListView shown = (ListView) fragment(comments, GarrinoCommentFragment.class).getView().findViewById(R.id.commentList);
        waitFor("appraisal", () -> count(shown) == 1);
        assertEquals("解答清楚，很有帮助", rowText(shown, 0, R.id.content));
    }

    @Test
    public void appraisalNeedsGoodOrBad() {
        // The status 5 order is seeded directly rather than bought, so the order list shows it
        // with its comment button straight away.
        Store.Order o = order(loginAsNewUser(), service("钱顾问", 4, 60f, null), 5);
        MyOrderTabActivity orders = meRow(launch(), R.id.orderItem, MyOrderTabActivity.class);
        row(page(orders, 0, 1), 0).findViewById(R.id.commentButton).performClick();
        OrderAppraiseActivity appraise = next(orders, OrderAppraiseActivity.class);
        type(appraise, R.id.appraiseEdit, "还行");
        click(appraise, R.id.submitButton);
        expectAlert("请选择好评或者差评");
        // o is the same object that order put into the server's store, so a null appraise shows
        // that the rejected submit stored nothing.
        assertNull(o.appraise);
    }
}
