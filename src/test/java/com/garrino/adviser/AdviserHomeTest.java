/*
 * Seeds one question into the test server's store, then checks the adviser home tab as a guest. It
 * checks the recent-question row and its tag, the four-cell hot category grid, and where the rows
 * lead. Free questions lead a guest to login.
 */
package com.garrino.adviser;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrino.module.garrino.view.GarrinoMainFragment;
import com.garrino.module.garrino.view.QuestionSearchResultActivity;
import com.garrino.module.main.view.MainTabActivity;
import com.garrino.module.more.view.LoginActivity;
import com.garrino.module.xiaosi.view.QuestionDetailActivity;
import com.garrino.xiaosi.R;

import org.junit.Test;

import stubserver.Store;

public class AdviserHomeTest extends AdviserBase {
    @Test
    public void adviserHomeTabShowsHotCategoriesAndRecentQuestionsAndOpensThem() {
        Store.Question q = new Store.Question();
        q.id = newId();
        q.userId = server.addUser(newMobile(), "abc123").id;
        q.type = 2;
        q.category = 201;
        q.status = 2;
        // The id suffix keeps the title unique, so find matches only this row.
        q.title = "公司报税问题" + q.id;
        q.time = "2024-01-01 10:00:00";
        // The question is stored before launch, so the home tab can show it on its first load.
        seed(() -> server.store.questions.put(q.id, q));
        MainTabActivity main = launch();
        GarrinoMainFragment home = tab(main, R.id.tab3, GarrinoMainFragment.class);
        waitFor("home", () -> find(home.getView(), q.title) != null);
        // The row is the parent of the title text, so its tag and its click come from the same
        // list item.
        ViewGroup row = (ViewGroup) find(home.getView(), q.title).getParent();
        // Type 2 with category 201 renders as the tag 拿悬赏 • 税务筹划.
        assertEquals("拿悬赏 • 税务筹划", ((TextView) row.findViewById(R.id.tagText)).getText().toString());

        RecyclerView grid = (RecyclerView) home.getView().findViewById(R.id.hotProfessionGrid);
        assertEquals(4, grid.getAdapter().getItemCount());
        tap(grid, "财税");
        next(main, QuestionSearchResultActivity.class);

        row.performClick();
        QuestionDetailActivity detail = next(main, QuestionDetailActivity.class);
        waitFor("question", () -> find(detail.getWindow().getDecorView(), q.title) != null);

        // Nobody logs in during this test, so the free-question entry sends the guest to the login
        // screen.
        click(home.getView(), R.id.freeQuestionLayout);
        next(main, LoginActivity.class);
    }
}
