package com.garrino.journal;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garrino.AppTest;
import com.garrino.module.common.model.Journal;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import stubserver.Store;

/** Helpers for the journal and message screens: what the server holds, what lists and dialogs show, taps on rows. */
public abstract class Screens extends AppTest {
    /**
     * waitFor for screens that animate (the pull-to-refresh header re-posts itself until its clock
     * runs out, so an idle main looper never empties): runs a few tasks a frame while the clock moves.
     */
    protected static void waitFrames(String what, BooleanSupplier done) {
        ShadowLooper main = ShadowLooper.shadowMainLooper();
        for (int i = 0; i < 1000; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            for (int k = 0; k < 20 && !main.isIdle(); k++) main.runOneTask();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(3);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        Assert.fail("timed out waiting for " + what);
    }

    /** Ids of what the tests seed, apart from the server's and other tests' ids; also the seeded articles' order. */
    protected static long seeded = 5_000_000;

    /** A published article the server holds (reference data for the journal lists). */
    protected static Store.Article article(String title, int category) {
        Store.Article a = new Store.Article();
        a.id = ++seeded;
        a.title = title;
        a.summary = a.content = title + "。";
        a.category = category;
        a.type = 1;
        a.status = 2;
        a.time = LocalDateTime.now().plusSeconds(seeded - 5_000_000).format(Store.TIME);
        server.store.articles.put(a.id, a);
        return a;
    }

    /** A comment the server holds on this article. */
    protected static Store.Discuss comment(Store.Article a, long userId, String content) {
        Store.Discuss d = new Store.Discuss();
        d.id = ++seeded;
        d.articleId = a.id;
        d.userId = userId;
        d.content = content;
        d.time = LocalDateTime.now().format(Store.TIME);
        server.store.discusses.put(d.id, d);
        return d;
    }

    /** A registered user whom the server holds as an adviser, ranked first on the adoption list. */
    protected static Store.User adviser(String name) {
        Store.User u = server.addUser(newMobile(), "abc123");
        Store.Adviser a = new Store.Adviser();
        a.id = u.id;
        a.name = name;
        a.group = 1;
        a.status = 2;
        a.feeType = 3;
        a.area = "440104";
        a.createTime = LocalDateTime.now().format(Store.TIME);
        server.store.advisers.put(a.id, a);
        int adopted = 1;
        for (Store.Answer x : server.store.answers.values()) if (x.adopt) adopted++;
        for (int i = 0; i < adopted; i++) {
            Store.Answer x = new Store.Answer();
            x.id = ++seeded;
            x.userId = u.id;
            x.adopt = true;
            server.store.answers.put(x.id, x);
        }
        return u;
    }

    /** Taps the row of the journal with this title. */
    protected static void clickJournal(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof Journal && title.equals(((Journal) list.getAdapter().getItem(i)).title)) {
                clickRow(list, i);
                return;
            }
        Assert.fail("no journal " + title + " in " + titles(list));
    }

    /** The simple name of the screen this activity started last (without opening it). */
    protected static String started(android.app.Activity a) {
        android.content.Intent i = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /** The view with this id in the last shown dialog that holds one. */
    protected static View inDialog(int id) {
        View found = null;
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if (d.findViewById(id) != null) found = d.findViewById(id);
        Assert.assertNotNull("no dialog shows " + id, found);
        return found;
    }

    /** Scrolls the list to its end, which asks for the next page. */
    protected static void scrollToEnd(ListView list) {
        android.widget.AbsListView.OnScrollListener l = org.robolectric.Shadows.shadowOf(list).getOnScrollListener();
        int n = list.getAdapter().getCount();
        l.onScroll(list, 0, n, n);
        l.onScrollStateChanged(list, 0);
    }

    /** The titles of the journals a list holds. */
    protected static String titles(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof Journal) sb.append(((Journal) list.getAdapter().getItem(i)).title).append('|');
        return sb.toString();
    }

    /** The load-more footer's word. */
    protected static String footer(ListView list) {
        return ((TextView) list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(com.garrino.xiaosi.R.id.loadLabel)).getText().toString();
    }

    /** Every text of the list's rows (headers and footers included), as the adapter draws them. */
    protected static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) texts(list.getAdapter().getView(i, null, list), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }

    /** The row a RecyclerView's adapter draws at this position (bound, clickable). */
    @SuppressWarnings("unchecked")
    protected static View item(RecyclerView rv, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = rv.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(position));
        a.bindViewHolder(h, position);
        return h.itemView;
    }

    /** Every text of a view and its children. */
    protected static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        texts(v, sb);
        return sb.toString();
    }

    /** Taps the row at this list position (headers count). */
    protected static View clickRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        settle();
        return row;
    }
}
