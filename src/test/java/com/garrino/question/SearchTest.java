/*
 * Searches by keyword from the home tab. The adviser results are narrowed by sort order, VIP,
 * level and category. A question search follows, and the history then lists the newest keyword
 * first.
 */
package com.garrino.question;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.garrino.app.widget.SpinnerSelectorView;
import com.garrino.module.garrino.view.QuestionSearchResultActivity;
import com.garrino.module.main.view.MainTabActivity;
import com.garrino.module.xiaosi.view.AdviserSearchResultActivity;
import com.garrino.module.xiaosi.view.SearchActivity;
import com.garrino.module.xiaosi.view.XiaoSiMainFragment;
import com.garrino.xiaosi.R;

import org.junit.Test;

import stubserver.Store;

public class SearchTest extends QuestionTestBase {
    @Test
    public void searchKeepsHistoryAndFiltersAdvisersAndFindsQuestions() {
        // The shared tag makes both adviser names and the question title unique, so the results
        // hold only the two advisers seeded here.
        String tag = "搜" + newMobile().substring(7);
        // Both advisers have category 2. 甲 has level 3, 乙 has level 1, and only 甲 is VIP.
        Store.User rich = adviser("甲" + tag, 2, 3), fresh = adviser("乙" + tag, 2, 1);
        rich.vip = true;
        server.record(rich.id, 4, 2, 100, "账户充值");
        question(fresh, 1, "问" + tag + "怎么报税", 0);

        MainTabActivity main = launch();
        XiaoSiMainFragment home = tab(main, R.id.tab2, XiaoSiMainFragment.class);
        tap(home.getView().findViewById(R.id.searchLayout));
        SearchActivity search = next(home, SearchActivity.class);
        type(search, R.id.keywordInput, tag);
        click(search, R.id.searchBtn);
        AdviserSearchResultActivity result = next(search, AdviserSearchResultActivity.class);
        ListView list = (ListView) result.findViewById(R.id.resultList);
        assertEquals("甲乙", names(list));
        select((SpinnerSelectorView) result.findViewById(R.id.oderBySelector), "开业时间");
        // Sorting by opening time is expected to put 乙 first. It was created after 甲.
        assertEquals("乙甲", names(list));
        select((SpinnerSelectorView) result.findViewById(R.id.vipSelector), "VIP");
        assertEquals("甲", names(list));
        select((SpinnerSelectorView) result.findViewById(R.id.vipSelector), "全部");
        // VIP is reset first, but the level filter stays on when category is chosen next. So "法律"
        // leaves no result, as neither adviser is in that category.
        select((SpinnerSelectorView) result.findViewById(R.id.levelSelector), "初级迅答");
        assertEquals("乙", names(list));
        select((SpinnerSelectorView) result.findViewById(R.id.categorySelector), "法律");
        assertEquals("", names(list));

        // Switches the same search screen to question search, so both keywords go into one
        // history.
        click(search, R.id.tab2);
        type(search, R.id.keywordInput, "问" + tag);
        click(search, R.id.searchBtn);
        QuestionSearchResultActivity questions = next(search, QuestionSearchResultActivity.class);
        waitFor("questions", () -> texts(questions.findViewById(R.id.resultList)).contains("问" + tag + "怎么报税"));

        tap(home.getView().findViewById(R.id.searchLayout));
        ListView history = (ListView) next(home, SearchActivity.class).findViewById(R.id.historyList);
        assertEquals("问" + tag, history.getItemAtPosition(0).toString());
        assertEquals(tag, history.getItemAtPosition(1).toString());
    }

    /**
     * Joins the first character of each adviser name in the results, skipping items that are not
     * users. For example, 甲 then 乙 gives "甲乙".
     */
    private static String names(ListView list) {
        waitFor("results", () -> true);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof com.garrino.module.common.model.User) sb.append(((com.garrino.module.common.model.User) o).adviser.name.charAt(0));
        }
        return sb.toString();
    }
}
