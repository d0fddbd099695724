/*
 * Checks the home tab's data and links. One adviser and one answered free question are seeded for
 * a new logged-in asker. The test checks the hot category grid, the new adviser carousel and the
 * unread marks, then taps each entry and expects the screen it should open.
 */
package com.garrino.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garrino.module.main.view.MainTabActivity;
import com.garrino.module.more.view.GarrinoShowActivity;
import com.garrino.module.xiaosi.view.AddQuestionActivity;
import com.garrino.module.xiaosi.view.AdviserListTabActivity;
import com.garrino.module.xiaosi.view.AdviserSearchResultActivity;
import com.garrino.module.xiaosi.view.CustomizeCategoryActivity;
import com.garrino.module.xiaosi.view.FreeQuestionListActivity;
import com.garrino.module.xiaosi.view.QuestionListTabActivity;
import com.garrino.module.xiaosi.view.SearchActivity;
import com.garrino.module.xiaosi.view.XiaoSiMainFragment;
import com.garrino.xiaosi.R;

import org.junit.Test;

import stubserver.Store;

public class XiaoSiHomeTest extends QuestionTestBase {
    @Test
    public void homeTabShowsHomeDataAndOpensEachEntry() {
        Store.User adviser = adviser("首页顾问" + newMobile().substring(7), 1, 2);
        Store.User asker = loginAsNewUser();
        answer(question(asker, 1, "房贷怎么办", 0), adviser, "可以协商");
        MainTabActivity main = launch();
        XiaoSiMainFragment home = tab(main, R.id.tab2, XiaoSiMainFragment.class);
        View v = home.getView();

        RecyclerView grid = (RecyclerView) v.findViewById(R.id.hotProfessionGrid);
        String hot = grid(grid);
        // Joined cell texts of "法律|", "财税|", "心理|" and "自定义|" add up to 3 + 3 + 3 + 4 = 13
        // characters, so the grid is expected to hold exactly these four cells, with the custom
        // cell last.
        assertTrue(hot, hot.length() == 13 && hot.contains("法律|") && hot.contains("财税|") && hot.contains("心理|") && hot.endsWith("自定义|"));
        View carousel = v.findViewById(R.id.newAdviserLayout);
        assertTrue(texts(carousel).contains(server.store.advisers.get(adviser.id).name));
        // The asker's free question has an answer, so its unread mark is expected. There is no
        // reward question, so the charge mark stays hidden.
        assertEquals(View.VISIBLE, v.findViewById(R.id.freeQuestionUnreadImage).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.chargeQuestionUnreadImage).getVisibility());

        // Paired by index with the screens array below, so both arrays must keep the same length
        // and order.
        int[] entries = {R.id.searchLayout, R.id.vipAdviserLayout, R.id.seniorAdviserLayout, R.id.freeQuestionLayout,
                R.id.chargeQuestionLayout, R.id.customizeLayout, R.id.myAdviserLayout};
        Class<?>[] screens = {SearchActivity.class, AdviserSearchResultActivity.class, AdviserSearchResultActivity.class,
                FreeQuestionListActivity.class, QuestionListTabActivity.class, QuestionListTabActivity.class, AdviserListTabActivity.class};
        for (int i = 0; i < entries.length; i++) {
            tap(v.findViewById(entries[i]));
            next(home, screens[i].asSubclass(Activity.class));
        }
        // Visiting the free question list clears its unread mark.
        assertEquals(View.GONE, v.findViewById(R.id.freeQuestionUnreadImage).getVisibility());
        tap(child(grid, 0));
        next(home, AdviserSearchResultActivity.class);
        // Cell 3 is the custom cell, which opens the custom category screen instead of adviser
        // search.
        tap(child(grid, 3));
        next(home, CustomizeCategoryActivity.class);
        tap(carousel.findViewById(R.id.signAdviser1));
        // The carousel's first adviser opens that adviser's profile by user id, with -1 when the
        // extra is missing.
        assertEquals(adviser.id, next(home, GarrinoShowActivity.class).getIntent().getLongExtra("extra_user_id", -1));
        tap(v.findViewById(R.id.addButton));
        menu("免费咨询");
        assertEquals("免费咨询", text(next(home, AddQuestionActivity.class), R.id.title));
    }
}
