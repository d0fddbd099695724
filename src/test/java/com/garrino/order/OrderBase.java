package com.garrino.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.garrino.AppTest;
import com.garrino.app.application.UserSession;
import com.garrino.module.common.model.AdviserService;
import com.garrino.module.garrino.view.GarrinoServiceBuyActivity;
import com.garrino.module.main.view.MainTabActivity;
import com.garrino.module.more.view.LoginActivity;
import com.garrino.module.more.view.MoreFragment;
import com.garrino.module.xiaosi.view.BuyCustomizeActivity;
import com.garrino.xiaosi.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.time.LocalDateTime;
import java.util.Map;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** Helpers of the wallet and order tests: Me tab rows, lists, dialogs, and server state no screen makes. */
abstract class OrderBase extends AppTest {
    private static long ids = 7_000_000_000L;

    /**
     * Pull-to-refresh frames animate on a clock the paused looper never moves (their scroll reposts
     * itself at once; completion waits for a delay), so the frames of fragments get neither.
     */
    @Before
    public void pullToRefreshWithoutAnimation() {
        app().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) {
                if (!(a instanceof FragmentActivity)) return;
                ((FragmentActivity) a).getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                    public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle b) {
                        PtrFrameLayout ptr = v.findViewById(R.id.ptrFrame);
                        if (ptr == null) return;
                        ptr.setDurationToCloseHeader(0);
                        ptr.setDurationToClose(0);
                        ptr.setLoadingMinTime(0);
                    }
                }, true);
            }

            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        });
    }

    /** Taps a row of the Me tab and follows the screen it starts. */
    protected <T extends Activity> T meRow(MainTabActivity main, int row, Class<T> cls) {
        MoreFragment more = tab(main, R.id.tab4, MoreFragment.class);
        click(main, row);
        return next(more, cls);
    }

    /** Logs in as a user registered before (password abc123). */
    protected void loginAs(String mobile) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.userNameEdit, mobile);
        type(login, R.id.passwordEdit, "abc123");
        click(login, R.id.loginBtn);
        waitFor("login", () -> UserSession.isLoggedIn() && mobile.equals(UserSession.getUser().mobile));
    }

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
        else assertEquals("支付失败", alert());
    }

    /** Hands a finished screen's result back to the screen that started it. */
    protected static void result(Activity caller, Activity done) {
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** The latest showing dialog of this class (waits for one). */
    protected static <T extends Dialog> T dialog(Class<T> cls) {
        Dialog[] found = new Dialog[1];
        waitFor(cls.getSimpleName(), () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (cls.isInstance(d) && d.isShowing()) found[0] = d;
            return found[0] != null;
        });
        return cls.cast(found[0]);
    }

    /** The message of the alert dialog now showing, which is then closed. */
    protected static String alert() {
        AlertDialog d = dialog(AlertDialog.class);
        d.dismiss();
        return shadowOf(d).getMessage().toString();
    }

    /** The list of a pager page once it holds this many rows. */
    protected static ListView page(FragmentActivity a, int page, int rows) {
        ListView l = (ListView) a.getSupportFragmentManager().getFragments().get(page).getView().findViewById(R.id.listView);
        waitFor(rows + " rows", () -> rows(l) == rows);
        return l;
    }

    /** A row's view as the list's adapter gives it. */
    protected static View row(ListView l, int position) {
        return l.getAdapter().getView(position, null, l);
    }

    protected static String rowText(ListView l, int position, int id) {
        return ((TextView) row(l, position).findViewById(id)).getText().toString();
    }

    /** The rows the list holds (without its footer). */
    protected static int rows(ListView l) {
        return ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Scrolls the list to its end as a user does, which asks for the next page. */
    protected static void scrollToEnd(ListView l) {
        AbsListView.OnScrollListener s = shadowOf(l).getOnScrollListener();
        int n = l.getAdapter().getCount();
        s.onScroll(l, n - 1, 1, n);
        s.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static <T> T put(Map<Long, ? super T> m, long id, T v) {
        synchronized (server.store) {
            m.put(id, v);
        }
        return v;
    }

    /** An adviser (a new user) offering a service at one price. */
    protected static Store.Service service(String name, int priceType, float price, Long questionId) {
        Store.Adviser a = new Store.Adviser();
        a.id = server.addUser(newMobile(), "abc123").id;
        a.name = name;
        a.group = 1;
        a.status = 2;
        put(server.store.advisers, a.id, a);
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
        return put(server.store.services, x.id = ++ids, x);
    }

    /** A customize question of the user, open for offers. */
    protected static Store.Question question(String mobile) {
        Store.Question q = new Store.Question();
        q.userId = server.store.userByMobile(mobile).id;
        q.type = 3;
        q.status = 2;
        q.title = "定制一份方案";
        q.time = LocalDateTime.now().format(Store.TIME);
        return put(server.store.questions, q.id = ++ids, q);
    }

    /** An order the buyer made before, kept by the server. */
    protected static Store.Order order(String buyer, Store.Service x, int status) {
        Store.Order o = new Store.Order();
        o.userId = server.store.userByMobile(buyer).id;
        o.adviserId = x.adviserId;
        o.module = "ServiceAdviser";
        o.moduleId = x.id;
        o.title = x.title;
        o.priceType = x.prices.get(0).price_type;
        o.price = o.amount = x.prices.get(0).price;
        o.quantity = 1;
        o.status = status;
        o.time = LocalDateTime.now().format(Store.TIME);
        return put(server.store.orders, o.id = ++ids, o);
    }

    /** A completed wallet record of the user at the given time. */
    protected static Store.Trade record(String mobile, int type, float money, String memo, LocalDateTime time) {
        Store.Trade t = new Store.Trade();
        t.userId = server.store.userByMobile(mobile).id;
        t.type = type;
        t.status = 2;
        t.money = money;
        t.memo = memo;
        t.time = time.format(Store.TIME);
        return put(server.store.records, t.id = ++ids, t);
    }
}
