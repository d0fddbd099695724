package com.garrino.journal;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garrino.AppTest;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/** Helpers for list screens: the texts a list shows, and a tap on one of its rows. */
public abstract class Screens extends AppTest {
    /**
     * waitFor for screens that animate (the pull-to-refresh header re-posts itself until its clock
     * runs out, so an idle main looper never empties): runs a few tasks a frame while the clock moves.
     */
    protected static void waitFrames(String what, BooleanSupplier done) {
        ShadowLooper main = ShadowLooper.shadowMainLooper();
        for (int i = 0; i < 3000; i++) {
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
