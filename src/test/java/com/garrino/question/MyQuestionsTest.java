/*
 * Drives an asker's own question lists end to end against the stub server: the free list's paging,
 * category and status filters, pull-to-refresh and long-press delete, then the charge list's two
 * tabs. Questions are seeded through the base class before login and launch, and every later check
 * waits on the list's titles because loading is asynchronous.
 */
package com.garrino.question;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.garrino.app.widget.SpinnerSelectorView;
import com.garrino.module.xiaosi.view.FreeQuestionListActivity;
import com.garrino.module.xiaosi.view.QuestionListFragment;
import com.garrino.module.xiaosi.view.QuestionListTabActivity;
import com.garrino.module.xiaosi.view.XiaoSiMainFragment;
import com.garrino.xiaosi.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;

import stubserver.Store;

public class MyQuestionsTest extends QuestionTestBase {
    @Test
    public void myQuestionsListByTypeFilterPageRefreshAndDelete() {
        // Twelve free questions are made. Indexes 0 to 2 get category 201, which the "财税" filter
        // is expected to keep. Index 11 gets status 9, which the "已关闭" filter is expected to keep.
        Store.User asker = server.addUser(newMobile(), "abc123");
        for (int i = 0; i < 12; i++) {
            Store.Question q = question(asker, 1, "免费" + i, 0);
            if (i < 3) q.category = 201;
            if (i == 11) q.status = 9;
        }
        question(asker, 2, "公开悬赏", 5);
        question(asker, 2, "候选悬赏", 5).reserve = true;
        login(asker);
        XiaoSiMainFragment home = tab(launch(), R.id.tab2, XiaoSiMainFragment.class);

        tap(home.getView().findViewById(R.id.freeQuestionLayout));
        FreeQuestionListActivity free = next(home, FreeQuestionListActivity.class);
        ListView list = (ListView) free.findViewById(R.id.questionListView);
        // The first page is expected in reverse creation order and stops at 免费2, so 免费1 and 免费0
        // only appear after scrolling loads the second page.
        waitFor("first page", () -> titles(list).equals("免费11,免费10,免费9,免费8,免费7,免费6,免费5,免费4,免费3,免费2,"));
        scrollToEnd(list);
        waitFor("second page", () -> titles(list).endsWith("免费2,免费1,免费0,"));
        select((SpinnerSelectorView) free.findViewById(R.id.categorySelector), "财税");
        waitFor("category", () -> titles(list).equals("免费2,免费1,免费0,"));
        // Each filter is reset to "全部" before the next one is set, so the expected titles depend
        // on a single filter at a time.
        select((SpinnerSelectorView) free.findViewById(R.id.categorySelector), "全部");
        select((SpinnerSelectorView) free.findViewById(R.id.statusSelector), "已关闭");
        waitFor("status", () -> titles(list).equals("免费11,"));
        select((SpinnerSelectorView) free.findViewById(R.id.statusSelector), "全部");
        // Created after the list loaded, so it only shows up once the pull refresh at the top of
        // the list has run.
        Store.Question added = question(asker, 1, "新问题", 0);
        pull((PtrFrameLayout) free.findViewById(R.id.ptrFrame));
        waitFor("refresh", () -> titles(list).startsWith("新问题,免费11,"));
        longPressRow(list, 0);
        menu("删除");
        expectToast("删除问题成功");
        // The server-side record of the question at row 0 is expected to be marked -1 after the
        // delete.
        assertEquals(-1, added.status);
        waitFor("deleted", () -> titles(list).startsWith("免费11,"));

        tap(home.getView().findViewById(R.id.chargeQuestionLayout));
        QuestionListTabActivity charge = next(home, QuestionListTabActivity.class);
        // "候选悬赏" is expected first because it was created last. Its reserve flag is what puts it
        // alone on the second tab.
        waitFor("charge", () -> titles(list(charge, 0)).equals("候选悬赏,公开悬赏,"));
        click(charge, R.id.tab2);
        waitFor("reserve", () -> titles(list(charge, 1)).equals("候选悬赏,"));
        longPressRow(list(charge, 1), 0);
        menu("删除");
        expectToast("删除问题成功");
        waitFor("reserve deleted", () -> titles(list(charge, 1)).isEmpty());
    }

    /**
     * Returns the list of the tab page whose fragment carries the given "tabIndex" argument and
     * already has a view. It throws AssertionError when no such fragment exists, so a page that
     * was never shown fails the test.
     */
    private static ListView list(QuestionListTabActivity a, int page) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof QuestionListFragment && f.getArguments().getInt("tabIndex") == page && f.getView() != null)
                return (ListView) f.getView().findViewById(R.id.listView);
        throw new AssertionError("no page " + page);
    }
}
