/*
 * Tests the screen where a user picks the categories shown on the home tab's hot grid. The grid's
 * last cell, 自定义, opens the screen. A tap on the unselected grid adds a category and a tap on the
 * selected grid removes it, and each change is stored under key 1 of the user's categories at the
 * server. After returning, the home grid lists the chosen categories followed by 自定义. A second
 * test starts from five chosen categories and checks the limit of five.
 */
package com.garrino.question;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.garrino.module.main.view.MainTabActivity;
import com.garrino.module.xiaosi.view.CustomizeCategoryActivity;
import com.garrino.module.xiaosi.view.XiaoSiMainFragment;
import com.garrino.xiaosi.R;

import java.util.Arrays;

import org.junit.Test;

import stubserver.Store;

public class CustomizeCategoryTest extends QuestionTestBase {
    @Test
    public void chooseHomeCategoriesAndTheHomeTabFollows() {
        Store.User u = server.addUser(newMobile(), "abc123");
        login(u);
        MainTabActivity main = launch();
        XiaoSiMainFragment home = tab(main, R.id.tab2, XiaoSiMainFragment.class);
        RecyclerView hot = (RecyclerView) home.getView().findViewById(R.id.hotProfessionGrid);
        CustomizeCategoryActivity custom = openCustomize(home, hot);
        RecyclerView selected = (RecyclerView) custom.findViewById(R.id.selectedCategoryGrid);
        RecyclerView unselected = (RecyclerView) custom.findViewById(R.id.unSelectedCategoryGrid);
        // A new user starts with nothing selected and all three parents unselected.
        waitFor("categories", () -> grid(unselected).equals("法律|财税|心理|") && grid(selected).isEmpty());
        // Index 1 is 财税 at first; once 财税 moves to the selected grid, index 1 becomes 心理, so the
        // same tap adds a second category.
        tap(child(unselected, 1));
        waitFor("added", () -> grid(selected).equals("财税|"));
        tap(child(unselected, 1));
        waitFor("added again", () -> grid(selected).equals("财税|心理|") && grid(unselected).equals("法律|"));
        tap(child(selected, 0));
        waitFor("removed", () -> grid(selected).equals("心理|"));
        // Only 心理 remains, and the server stores it as id 3.
        assertEquals(Arrays.asList(3), u.categories.get(1));
        click(custom, R.id.back);
        returnTo(main, custom);
        waitFor("home follows", () -> grid(hot).equals("心理|自定义|"));
    }

    @Test
    public void atMostFiveCategories() {
        Store.User u = server.addUser(newMobile(), "abc123");
        // Five seeded ids fill the limit; the home grid shows their names followed by 自定义.
        u.categories.put(1, new java.util.ArrayList<>(Arrays.asList(101, 102, 201, 202, 301)));
        login(u);
        XiaoSiMainFragment home = tab(launch(), R.id.tab2, XiaoSiMainFragment.class);
        RecyclerView hot = (RecyclerView) home.getView().findViewById(R.id.hotProfessionGrid);
        waitFor("five on home", () -> grid(hot).equals("婚姻家庭|劳动纠纷|税务筹划|会计审计|情感咨询|自定义|"));
        CustomizeCategoryActivity custom = openCustomize(home, hot);
        RecyclerView unselected = (RecyclerView) custom.findViewById(R.id.unSelectedCategoryGrid);
        waitFor("categories", () -> grid(unselected).equals("法律|财税|心理|"));
        // Index 0 is 法律; adding it as a sixth is refused with a toast and the stored list keeps
        // five entries.
        tap(child(unselected, 0));
        expectToast("最多只能选择5个分类");
        assertEquals(5, u.categories.get(1).size());
        tap(child((RecyclerView) custom.findViewById(R.id.selectedCategoryGrid), 0));
        // Removing the first selected entry drops 101 and keeps the other four in order.
        waitFor("removed", () -> u.categories.get(1).equals(Arrays.asList(102, 201, 202, 301)));
        tap(child(unselected, 0));
        // 法律 is then appended at the end as id 1.
        waitFor("added", () -> u.categories.get(1).equals(Arrays.asList(102, 201, 202, 301, 1)));
    }

    /**
     * Taps the hot grid's last cell, which both tests show is 自定义.
     */
    CustomizeCategoryActivity openCustomize(XiaoSiMainFragment home, RecyclerView hot) {
        tap(child(hot, hot.getAdapter().getItemCount() - 1));
        return next(home, CustomizeCategoryActivity.class);
    }
}
