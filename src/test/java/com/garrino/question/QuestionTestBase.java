package com.garrino.question;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garrino.AppTest;
import com.garrino.app.application.UserSession;
import com.garrino.app.widget.SpinnerSelectorView;
import com.garrino.module.more.view.LoginActivity;
import com.garrino.xiaosi.R;

import java.time.LocalDateTime;

import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** Helpers of the question tests: users set up at the server, and the app's menus, pickers and rows. */
public abstract class QuestionTestBase extends AppTest {
    private static long seeds = 1_000_000;

    static String now(int plusMinutes) {
        return LocalDateTime.now().plusMinutes(plusMinutes).format(Store.TIME);
    }

    /** A registered user who is an adviser with a paid fee and one verified domain. */
    static Store.User adviser(String name, int category, int level) {
        Store.User u = server.addUser(newMobile(), "abc123");
        synchronized (server.store) {
            Store.Adviser a = new Store.Adviser();
            a.id = u.id;
            a.name = name;
            a.group = 1;
            a.feeType = 1;
            a.status = 2;
            a.createTime = a.feeTime = a.feeBeginTime = now(0);
            a.feeValidTime = now(60 * 24 * 365);
            server.store.advisers.put(a.id, a);
            Store.Domain d = new Store.Domain();
            d.id = ++seeds;
            d.adviserId = a.id;
            d.category = category;
            d.level = level;
            d.status = 2;
            d.createTime = a.createTime;
            server.store.domains.put(d.id, d);
        }
        return u;
    }

    static Store.Question question(Store.User asker, int type, String title, float price) {
        synchronized (server.store) {
            Store.Question q = new Store.Question();
            q.id = ++seeds;
            q.userId = asker.id;
            q.type = type;
            q.category = 101;
            q.title = title;
            q.content = title + "，请教";
            q.price = price;
            q.status = 2;
            q.time = now(0);
            q.deadline = now(60 * 24);
            server.store.questions.put(q.id, q);
            return q;
        }
    }

    static Store.Answer answer(Store.Question q, Store.User adviser, String content) {
        synchronized (server.store) {
            Store.Answer a = new Store.Answer();
            a.id = ++seeds;
            a.questionId = q.id;
            a.userId = adviser.id;
            a.content = content;
            a.time = now(0);
            server.store.answers.put(a.id, a);
            return a;
        }
    }

    /** A wallet record at the server: type 4 status 2 is money put in, type 2 status 1 a pending payment. */
    static Store.Trade trade(Store.User u, int type, int status, float money) {
        synchronized (server.store) {
            Store.Trade t = new Store.Trade();
            t.id = ++seeds;
            t.userId = u.id;
            t.type = type;
            t.status = status;
            t.money = money;
            t.time = now(0);
            server.store.records.put(t.id, t);
            return t;
        }
    }

    static void credit(Store.User u, float money) {
        trade(u, 4, 2, money);
    }

    /** Hands the result of a screen that finished back to the screen that started it. */
    static void finishTo(Activity caller, Activity done) {
        assertTrue("still open", done.isFinishing());
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        settle();
    }

    /** In a category or area picker: opens a row and checks one of its options. */
    static void choose(Activity picker, String rowName, String option) {
        ListView list = (ListView) picker.findViewById(R.id.categoryListView);
        for (int i = 0; i < list.getCount(); i++) {
            View r = row(list, i);
            if (!rowName.equals(((TextView) r.findViewById(R.id.categorySecondText)).getText().toString())) continue;
            tap(r.findViewById(R.id.labelLayout));
            ViewGroup grid = (ViewGroup) r.findViewById(R.id.categoryGrid);
            for (int j = 0; j < grid.getChildCount(); j++)
                if (option.equals(((TextView) grid.getChildAt(j)).getText().toString())) {
                    tap(grid.getChildAt(j));
                    return;
                }
        }
        throw new AssertionError("no option " + rowName + " " + option);
    }

    /** Logs in as a registered user through the login screen. */
    void login(Store.User u) {
        UserSession.clearUser();
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.userNameEdit, u.mobile);
        type(login, R.id.passwordEdit, "abc123");
        click(login, R.id.loginBtn);
        waitFor("login", UserSession::isLoggedIn);
    }

    static void tap(View v) {
        assertNotNull(v);
        later();
        v.performClick();
        settle();
    }

    /** The view of a list row as the list shows it (header rows counted). */
    static View row(ListView list, int position) {
        return child(list, position - list.getFirstVisiblePosition());
    }

    /** A child of a list or grid after laying it out tall enough to hold every row. */
    static View child(ViewGroup v, int index) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 4000);
        return v.getChildAt(index);
    }

    static void tapRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        settle();
    }

    static void longPressRow(ListView list, int position) {
        later();
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, list.getItemIdAtPosition(position));
        settle();
    }

    /** Lets the app's short timers run (a refresh header closes, a list footer resets). */
    static void later() {
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** Pulls a list down to refresh it. */
    static void pull(in.srain.cube.views.ptr.PtrFrameLayout frame) {
        later();
        frame.autoRefresh();
        settle();
    }

    /** Scrolls a list to its end and lets it settle there, as a user does to see more. */
    static void scrollToEnd(ListView list) {
        later();
        row(list, 0);
        try {
            java.lang.reflect.Field f = android.widget.AbsListView.class.getDeclaredField("mOnScrollListener");
            f.setAccessible(true);
            android.widget.AbsListView.OnScrollListener l = (android.widget.AbsListView.OnScrollListener) f.get(list);
            l.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getCount());
            l.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        settle();
    }

    /** The titles of the questions a list shows. */
    static String titles(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            if (o instanceof com.garrino.module.common.model.Question) sb.append(((com.garrino.module.common.model.Question) o).title).append(',');
        }
        return sb.toString();
    }

    /** The dialog showing the view with this id (a guide overlay may show on top of it). */
    static Dialog dialog(int viewId) {
        Dialog[] found = new Dialog[1];
        waitFor("dialog", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(viewId) != null) found[0] = d;
            return found[0] != null;
        });
        return found[0];
    }

    /** Chooses an entry of the menu dialog (ContextMenu) that is showing. */
    static void menu(String entry) {
        ListView list = (ListView) dialog(R.id.menuList).findViewById(R.id.menuList);
        for (int i = 0; i < list.getCount(); i++) {
            if (entry.equals(String.valueOf(list.getItemAtPosition(i)))) {
                tapRow(list, i);
                return;
            }
        }
        throw new AssertionError("no menu entry " + entry);
    }

    /** Picks an entry of a SpinnerSelectorView's drop-down. */
    static void select(SpinnerSelectorView selector, String entry) {
        tap(selector);
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        RadioGroup group = (RadioGroup) popup.getContentView().findViewById(R.id.spinnerRadioGroup);
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof RadioButton && entry.equals(((RadioButton) v).getText().toString())) {
                ((RadioButton) v).setChecked(true);
                settle();
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    /** The message of the alert showing now. */
    static String alert() {
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d != null && d.isShowing());
        String m = shadowOf(d).getMessage().toString();
        d.dismiss();
        return m;
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The texts of a grid's cells, joined. */
    static String grid(android.support.v7.widget.RecyclerView grid) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) sb.append(texts(child(grid, i)));
        return sb.toString();
    }

    /** The texts of the TextViews under a view, joined. */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }
}
