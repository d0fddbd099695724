package com.garrino.order;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.garrino.AppTest;
import com.garrino.module.common.model.AdviserService;
import com.garrino.module.garrino.view.GarrinoServiceBuyActivity;
import com.garrino.module.xiaosi.view.BuyCustomizeActivity;
import com.garrino.xiaosi.R;

import java.time.LocalDateTime;

import stubserver.Store;

/** Helpers of the order tests: buying, pager lists, and server state no screen makes. */
abstract class OrderBase extends AppTest {
    /** Buys the service on its buy screen (a customize one on its own), paying through Alipay (paid or not). */
    protected void buy(Activity from, Store.Service x, boolean paid) {
        Activity buy;
        if (x.questionId == null) {
            AdviserService s = new AdviserService();
            s.id = x.id;
            AdviserService.Price p = new AdviserService.Price();
            p.priceType = x.prices.get(0).price_type;
            p.price = x.prices.get(0).price;
            s.priceList.add(p);
            GarrinoServiceBuyActivity.start(from, x.adviserId, s);
            buy = next(from, GarrinoServiceBuyActivity.class);
        } else {
            BuyCustomizeActivity.startForResult(from, x.id, 2);
            buy = next(from, BuyCustomizeActivity.class);
        }
        click(buy, R.id.payTypeAlipayRadio);
        if (paid) PayTask.nextResultStatus = "9000";
        click(buy, x.questionId == null ? R.id.payBtn : R.id.payButton);
        if (paid) waitFor("paid", buy::isFinishing);
        else expectAlert("支付失败");
    }

    /** The list of a pager page once it holds this many rows. */
    protected static ListView page(FragmentActivity a, int page, int rows) {
        ListView l = (ListView) a.getSupportFragmentManager().getFragments().get(page).getView().findViewById(R.id.listView);
        waitFor(rows + " rows", () -> count(l) == rows);
        return l;
    }

    /** A row's view as the list's adapter gives it (its buttons act as the shown row's). */
    protected static View rowView(ListView l, int position) {
        return l.getAdapter().getView(position, null, l);
    }

    protected static String rowText(ListView l, int position, int id) {
        return ((TextView) rowView(l, position).findViewById(id)).getText().toString();
    }

    /** The rows the list holds (without its footer). */
    protected static int count(ListView l) {
        return ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getCount();
    }

    /** An adviser (a new user) offering a service at one price. */
    protected static Store.Service service(String name, int priceType, float price, Long questionId) {
        Store.Adviser a = new Store.Adviser();
        a.id = server.addUser(newMobile(), "abc123").id;
        a.name = name;
        a.group = 1;
        a.status = 2;
        seed(() -> server.store.advisers.put(a.id, a));
        Store.Service x = new Store.Service();
        x.adviserId = a.id;
        x.questionId = questionId;
        x.title = name + "的服务";
        Store.Price p = new Store.Price();
        p.price_type = priceType;
        p.price = price;
        p.deposit = priceType == 6 ? 30 : null;
        p.segment = priceType == 6 ? 3 : null;
        x.prices.add(p);
        x.id = newId();
        seed(() -> server.store.services.put(x.id, x));
        return x;
    }

    /** A customize question of the user, open for offers. */
    protected static Store.Question question(Store.User asker) {
        Store.Question q = new Store.Question();
        q.userId = asker.id;
        q.type = 3;
        q.status = 2;
        q.title = "定制一份方案";
        q.time = LocalDateTime.now().format(Store.TIME);
        q.id = newId();
        seed(() -> server.store.questions.put(q.id, q));
        return q;
    }

    /** An order the buyer made before, kept by the server. */
    protected static Store.Order order(Store.User buyer, Store.Service x, int status) {
        Store.Order o = new Store.Order();
        o.userId = buyer.id;
        o.adviserId = x.adviserId;
        o.module = "ServiceAdviser";
        o.moduleId = x.id;
        o.title = x.title;
        o.priceType = x.prices.get(0).price_type;
        o.price = o.amount = x.prices.get(0).price;
        o.quantity = 1;
        o.status = status;
        o.time = LocalDateTime.now().format(Store.TIME);
        o.id = newId();
        seed(() -> server.store.orders.put(o.id, o));
        return o;
    }
}
