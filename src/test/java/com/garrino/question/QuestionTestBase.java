/*
 * Shared test helpers. One group seeds the stub server with advisers, questions and answers
 * through seed() and newId() from AppTest. The other group drives the app's views: taps, long
 * presses, pulls to refresh, context menus, spinner drop-downs and category pickers, and reads
 * back list titles and grid texts. Each view action ends with settle() so the following check sees
 * the result of the action. Anything that cannot be found throws AssertionError with the missing
 * entry's name.
 */
package com.garrino.question;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garrino.AppTest;
import com.garrino.app.widget.SpinnerSelectorView;
import com.garrino.xiaosi.R;

import java.time.LocalDateTime;

import stubserver.Store;

/** Helpers of the question tests: users set up at the server, and the app's menus, pickers and rows. */
public abstract class QuestionTestBase extends AppTest {
    /**
     * Formats the current time shifted by the given minutes with the store's time format. For
     * example, now(60 * 24) gives the same time a day later.
     */
    static String now(int plusMinutes) {
        return LocalDateTime.now().plusMinutes(plusMinutes).format(Store.TIME);
    }

    /** A registered user who is an adviser with a paid fee and one verified domain. */
    static Store.User adviser(String name, int category, int level) {
        Store.User u = server.addUser(newMobile(), "abc123");
        seed(() -> {
            Store.Adviser a = new Store.Adviser();
            a.id = u.id;
            a.name = name;
            a.group = 1;
            a.feeType = 1;
            a.status = 2;
            a.createTime = a.feeTime = a.feeBeginTime = now(0);
            // 60 * 24 * 365 minutes, so the fee stays valid for one year after creation.
            a.feeValidTime = now(60 * 24 * 365);
            server.store.advisers.put(a.id, a);
            Store.Domain d = new Store.Domain();
            d.id = newId();
            d.adviserId = a.id;
            d.category = category;
            d.level = level;
            d.status = 2;
            d.createTime = a.createTime;
            server.store.domains.put(d.id, d);
        });
        return u;
    }

    /**
     * Seeds a question with status 2, category 101 and a deadline one day ahead (60 * 24 minutes).
     * Its content is the title followed by "，请教". Callers change these fields on the returned
     * object as their tests need.
     */
    static Store.Question question(Store.User asker, int type, String title, float price) {
        Store.Question q = new Store.Question();
        q.id = newId();
        q.userId = asker.id;
        q.type = type;
        q.category = 101;
        q.title = title;
        q.content = title + "，请教";
        q.price = price;
        q.status = 2;
        q.time = now(0);
        q.deadline = now(60 * 24);
        seed(() -> server.store.questions.put(q.id, q));
        return q;
    }

    static Store.Answer answer(Store.Question q, Store.User adviser, String content) {
        Store.Answer a = new Store.Answer();
        a.id = newId();
        a.questionId = q.id;
        a.userId = adviser.id;
        a.content = content;
        a.time = now(0);
        seed(() -> server.store.answers.put(a.id, a));
        return a;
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

    static void tap(View v) {
        // Fails with a clear assertion if a view id is not in the current layout, instead of a
        // NullPointerException.
        assertNotNull(v);
        v.performClick();
        settle();
    }

    static void longPressRow(ListView list, int position) {
        // Calls the list's long-click listener directly with the real row view and item id, so the
        // list must have such a listener set.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, list.getItemIdAtPosition(position));
        settle();
    }

    /** Pulls a list down to refresh it, once its last refresh is over. */
    static void pull(in.srain.cube.views.ptr.PtrFrameLayout frame) {
        // Waits for any refresh already in progress to finish before starting a new one.
        waitFor("last refresh over", () -> !frame.isRefreshing());
        frame.autoRefresh();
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

    /** Chooses an entry of the menu dialog (ContextMenu) that is showing. */
    static void menu(String entry) {
        ListView list = (ListView) inDialog(R.id.menuList);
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
        // Waits until the selector is enabled before tapping it. Then it checks the matching radio
        // button in the newest popup window that Robolectric recorded.
        waitFor("selector enabled", selector::isEnabled);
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

    /** The texts of a grid's cells, joined. */
    static String grid(android.support.v7.widget.RecyclerView grid) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) sb.append(texts(child(grid, i)));
        return sb.toString();
    }
}
