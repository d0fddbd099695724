/*
 * Checks that categories ticked on the category screen narrow one tab of the journal list, and
 * that the list pages and reloads when the choice changes. Choices are stored in a local database
 * through JournalCategoryDao, and `checked` reads them back as comma-joined ids under parent 300.
 * `page` finds a tab's list fragment among the journal fragment's children. Eleven articles in
 * category 301 are seeded so that the tab needs a second page.
 */
package com.garrino.journal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garrino.app.database.JournalCategoryDao;
import com.garrino.module.common.model.JournalCategoryTag.JournalCategory;
import com.garrino.module.main.view.JournalActivity;
import com.garrino.module.main.view.JournalCategoryActivity;
import com.garrino.module.main.view.JournalFragment;
import com.garrino.module.main.view.JournalListFragment;
import com.garrino.module.main.view.MainFragment;
import com.garrino.module.main.view.MainTabActivity;
import com.garrino.xiaosi.R;

import org.junit.Test;

public class JournalListTest extends Screens {
    @Test
    public void chosenCategoryFiltersTheTabListWhichPagesAndRefreshes() {
        for (int i = 1; i <= 11; i++) article("研究笔记" + i, 301);
        MainTabActivity main = launch();
        tab(main, R.id.tab1, MainFragment.class);
        // Waits until the home tab's journal number text contains 总第 before any button on it is
        // used.
        waitFor("marked journals", () -> text(main, R.id.journalNoText).contains("总第"));

        click(main, R.id.whisperLeftImage);
        JournalCategoryActivity categories = next(main, JournalCategoryActivity.class);
        RecyclerView grid = (RecyclerView) categories.findViewById(R.id.journalCategoryGrid);
        // The category grid must hold all ten categories before its rows are scanned.
        waitFor("categories", () -> grid.getAdapter().getItemCount() == 10);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View row = item(grid, i);
            // Ticks each box whose row text begins with 研究. The database is then polled until the
            // choice reads "301,".
            if (texts(row).startsWith("研究|")) ((CheckBox) row.findViewById(R.id.categoryCheckBox)).setChecked(true);
        }
        waitFor("saved", () -> checked(300).equals("301,"));
        categories.finish();

        click(main, R.id.sxjLayout);
        JournalActivity journals = next(main, JournalActivity.class);
        // Tab index 3 holds the list this test follows.
        JournalListFragment xszz = page(journals, 3);
        ListView list = (ListView) xszz.getView().findViewById(R.id.listView);
        waitFor("first page", () -> titles(list).contains("研究笔记"));
        // The first page has 12 rows, headed by 一起劳动争议案例评析, and 加班费如何举证 is not among them.
        assertTrue(rows(list).startsWith("一起劳动争议案例评析|"));
        assertEquals(12, list.getCount());
        assertFalse(rows(list).contains("加班费如何举证"));
        scrollToEnd(list);
        // The second page brings the list to 14 rows, and the footer then reads 全部加载完成.
        waitFor("second page", () -> list.getCount() == 14 && footer(list).equals("全部加载完成"));

        click(journals, R.id.addButton);
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        GridLayout boxes = (GridLayout) popup.getContentView().findViewById(R.id.categoryGrid);
        assertEquals("研究", ((CheckBox) boxes.getChildAt(0)).getText());
        assertTrue(((CheckBox) boxes.getChildAt(0)).isChecked());
        ((CheckBox) boxes.getChildAt(1)).setChecked(true);
        popup.dismiss();
        assertEquals("301,302,", checked(300));
        waitFor("refreshed", () -> list.getCount() == 12);
        scrollToEnd(list);
        // With the wider choice, 一起劳动争议案例评析 ends the second page, although it headed the list
        // before.
        waitFor("second page", () -> titles(list).endsWith("一起劳动争议案例评析|"));
    }

    /**
     * Joins the ids of checked children under the parent, each followed by a comma. For example,
     * 301 then 302 gives "301,302,", and no checked children give "". A SQLException is rethrown
     * as an AssertionError so that it fails the test.
     */
    private static String checked(int parent) {
        StringBuilder sb = new StringBuilder();
        try {
            for (JournalCategory c : JournalCategoryDao.getCheckedChildren(parent)) sb.append(c.id).append(',');
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
        return sb.toString();
    }

    /**
     * Returns the first child fragment of JournalFragment that is a JournalListFragment whose
     * tabIndex equals tab. If there is none, it throws an AssertionError naming the tab.
     */
    static JournalListFragment page(JournalActivity a, int tab) {
        for (Object f : fragment(a, JournalFragment.class).getChildFragmentManager().getFragments())
            if (f instanceof JournalListFragment && ((JournalListFragment) f).tabIndex == tab) return (JournalListFragment) f;
        throw new AssertionError("no list " + tab);
    }
}
