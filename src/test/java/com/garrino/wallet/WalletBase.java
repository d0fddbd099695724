package com.garrino.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.garrino.AppTest;
import com.garrino.module.main.view.MainTabActivity;
import com.garrino.module.more.view.MoreFragment;
import com.garrino.module.more.view.MyWalletActivity;
import com.garrino.xiaosi.R;

import java.time.LocalDateTime;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** Wallet jobs: a registered user reaches the wallet through the Me tab. */
public abstract class WalletBase extends AppTest {
    /** Seeded rows take ids apart from the server's own and from other tests' seeds. */
    private static long seeded;

    /** Logs in as a new user and returns the server's record of it. */
    protected Store.User newUser() {
        return server.store.userByMobile(loginAsNewUser());
    }

    /** Starts the app and opens the wallet from the Me tab. */
    protected MyWalletActivity wallet() {
        MainTabActivity main = launch();
        MoreFragment more = tab(main, R.id.tab4, MoreFragment.class);
        click(main, R.id.walletItem);
        MyWalletActivity wallet = next(more, MyWalletActivity.class);
        waitFor("finance", () -> !text(wallet, R.id.balanceText).isEmpty());
        return wallet;
    }

    /** A wallet record at the server: status 2 completed, 1 pending. */
    protected static void record(Store.User u, float money, int status) {
        synchronized (server.store) {
            Store.Trade t = new Store.Trade();
            t.id = -2_000_000 - ++seeded;
            t.userId = u.id;
            t.type = 4;
            t.status = status;
            t.money = money;
            t.memo = "账户充值";
            t.time = LocalDateTime.now().format(Store.TIME);
            server.store.records.put(t.id, t);
        }
    }

    /** A bank card of the user at the server; its list shows the bank's dictionary name. */
    protected static void card(Store.User u, int bank, String no) {
        synchronized (server.store) {
            Store.Card c = new Store.Card();
            c.id = -2_000_000 - ++seeded;
            c.userId = u.id;
            c.type = bank;
            c.no = no;
            c.name = "张三";
            server.store.cards.put(c.id, c);
        }
    }

    /** Waits for the showing dialog (the last shown) that holds this view; the Me tab's guide may pop up meanwhile. */
    protected static Dialog dialogWith(int viewId) {
        Dialog[] found = new Dialog[1];
        waitFor("dialog", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(viewId) != null) found[0] = d;
            return found[0] != null;
        });
        return found[0];
    }

    protected static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The detail text of a wallet row. */
    protected static String detail(Activity a, int item) {
        return ((TextView) a.findViewById(item).findViewById(R.id.detailText)).getText().toString();
    }

    /** Waits until the screen has started another. */
    protected static void waitForNext(Activity a) {
        waitFor("next screen", () -> shadowOf(a).peekNextStartedActivity() != null);
    }

    @After
    public void unpaid() {
        PayTask.nextResultStatus = PayTask.UNPAID;
    }

    /** Waits for a showing alert with this message and closes it. */
    protected static void expectAlert(String message) {
        Dialog[] found = new Dialog[1];
        waitFor("alert " + message, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) found[0] = d;
            return found[0] != null;
        });
        found[0].dismiss();
    }

    /** Hands the result a finished screen set back to the screen that started it. */
    protected static void deliver(Activity to, Activity finished) {
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }
}
