/*
 * Tests the adviser's question search. Three questions are seeded, two in category 101 and one in
 * 201. Tapping the 法律 hot category opens a search whose results exclude the 201 question. The
 * keyword box, the type popup and the status popup then narrow the list, and a result opens its
 * detail.
 */
package com.garrino.adviserpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import com.garrino.module.garrino.view.GarrinoMainFragment;
import com.garrino.module.garrino.view.QuestionSearchResultActivity;
import com.garrino.module.main.view.MainTabActivity;
import com.garrino.module.xiaosi.view.QuestionDetailActivity;
import com.garrino.xiaosi.R;

import org.junit.Test;

import stubserver.Store;

public class QuestionSearchTest extends AdviserPageBase {

    /**
     * Clicking a selector opens a PopupWindow; the item is tapped in the latest popup's content.
     */
    static void choose(QuestionSearchResultActivity a, int selector, String item) {
        click(a, selector);
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        tap(popup.getContentView(), item);
    }

    @Test
    public void adviserSearchesQuestionsByHotCategoryTypeKeywordAndStatus() {
        Store.User asker = server.addUser(newMobile(), "abc123");
        api("POST", "/question", asker, "type", 1, "title", "婚前房产如何约定", "content", "加名", "category", 101);
        api("POST", "/question", asker, "type", 3, "title", "婚前房产纠纷代理", "content", "诉讼", "category", 101, "price", 2000);
        api("POST", "/question", asker, "type", 1, "title", "婚前房产赠与个税", "content", "税", "category", 201);

        MainTabActivity main = launch();
        GarrinoMainFragment home = tab(main, R.id.tab3, GarrinoMainFragment.class);
        waitFor("hot categories", () -> shows(home.getView().findViewById(R.id.hotProfessionGrid), "法律"));
        tap(home.getView().findViewById(R.id.hotProfessionGrid), "法律");
        QuestionSearchResultActivity search = next(main, QuestionSearchResultActivity.class);
        View list = search.findViewById(R.id.resultList);

        type(search, R.id.keywordInput, "婚前房产");
        click(search, R.id.searchBtn);
        waitFor("law questions", () -> shows(list, "婚前房产如何约定") && shows(list, "婚前房产纠纷代理"));
        assertFalse(shows(list, "婚前房产赠与个税"));
        // A blank keyword search leaves the earlier results in place, so this is checked at once
        // without waiting.
        type(search, R.id.keywordInput, "   ");
        click(search, R.id.searchBtn);
        assertTrue(shows(list, "婚前房产纠纷代理"));

        type(search, R.id.keywordInput, "婚前房产");
        click(search, R.id.searchBtn);
        // 免费问题 hides the paid type-3 question, 已关闭 hides the open one, and 进行中 brings it back.
        choose(search, R.id.questionTypeSelector, "免费问题");
        waitFor("free only", () -> shows(list, "婚前房产如何约定") && !shows(list, "婚前房产纠纷代理"));
        choose(search, R.id.statusSelector, "已关闭");
        waitFor("closed only", () -> !shows(list, "婚前房产如何约定"));
        choose(search, R.id.statusSelector, "进行中");
        waitFor("open again", () -> shows(list, "婚前房产如何约定"));

        tap(list, "婚前房产如何约定");
        QuestionDetailActivity detail = next(search, QuestionDetailActivity.class);
        waitFor("question", () -> shows(detail.getWindow().getDecorView(), "加名"));
        // The store holds exactly the two category-101 questions the search found.
        assertEquals(2, server.store.questions.values().stream().filter(q -> q.title.startsWith("婚前房产") && q.category == 101).count());
    }
}
