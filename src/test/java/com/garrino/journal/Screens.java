package com.garrino.journal;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrino.AppTest;
import com.garrino.module.common.model.Journal;

import java.time.LocalDateTime;

import org.junit.Assert;

import stubserver.Store;

/** Helpers for the journal screens: articles the server holds, the journals a list shows, taps on rows. */
public abstract class Screens extends AppTest {
    /** Seeded articles are dated a second apart, the last seeded newest. */
    private static int seeded;

    /** A published article the server holds (reference data for the journal lists). */
    protected static Store.Article article(String title, int category) {
        Store.Article a = new Store.Article();
        a.id = newId();
        a.title = title;
        a.summary = a.content = title + "。";
        a.category = category;
        a.type = 1;
        a.status = 2;
        a.time = LocalDateTime.now().plusSeconds(++seeded).format(Store.TIME);
        seed(() -> server.store.articles.put(a.id, a));
        return a;
    }

    /** A comment the server holds on this article. */
    protected static Store.Discuss comment(Store.Article a, long userId, String content) {
        Store.Discuss d = new Store.Discuss();
        d.id = newId();
        d.articleId = a.id;
        d.userId = userId;
        d.content = content;
        d.time = LocalDateTime.now().format(Store.TIME);
        seed(() -> server.store.discusses.put(d.id, d));
        return d;
    }

    /** Taps the row of the journal with this title. */
    protected static void clickJournal(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof Journal && title.equals(((Journal) list.getAdapter().getItem(i)).title)) {
                tapRow(list, i);
                return;
            }
        Assert.fail("no journal " + title + " in " + titles(list));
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

    /** The row a RecyclerView's adapter draws at this position (bound, clickable). */
    @SuppressWarnings("unchecked")
    protected static View item(RecyclerView rv, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = rv.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(position));
        a.bindViewHolder(h, position);
        return h.itemView;
    }
}
