/*
 * Covers the my advisers screen: a personal tab listing advisers the user has a relation with, and
 * a candidate tab listing reserved advisers. The first test seeds a serving relation, an expired
 * relation and a reservation. Through the long-press menu it deletes the expired relation and
 * complains about the serving adviser, then deletes the candidate. It ends by adding the serving
 * adviser back as a candidate from its show screen. The second test checks that a delete still
 * reaches the server when its screen is destroyed first, and that a refresh returning no rows
 * empties the list.
 */
package com.garrino.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;

import com.garrino.module.more.view.GarrinoShowActivity;
import com.garrino.module.xiaosi.view.AdviserListTabActivity;
import com.garrino.module.xiaosi.view.FavoriteAdviserListFragment;
import com.garrino.module.xiaosi.view.PersonalAdviserListFragment;
import com.garrino.module.xiaosi.view.XiaoSiMainFragment;
import com.garrino.xiaosi.R;

import com.google.gson.JsonObject;

import org.junit.Test;

import stubserver.Store;

public class MyAdvisersTest extends QuestionTestBase {
    @Test
    public void personalAndCandidateAdvisersDeleteComplainAndFollowFavourites() {
        Store.User asker = server.addUser(newMobile(), "abc123");
        Store.User serving = adviser("在服顾问", 1, 2), expired = adviser("过期顾问", 2, 2), candidate = adviser("候选顾问", 3, 2);
        relation(asker, serving).number = 3;
        // Ending the relation in the past makes the list show it as 服务已过期, and it is the row 0
        // asserted below.
        relation(asker, expired).end = now(-60);
        Store.Reserve r = new Store.Reserve();
        r.userId = asker.id;
        r.adviserId = candidate.id;
        r.time = now(0);
        seed(() -> server.store.reserves.add(r));
        login(asker);
        XiaoSiMainFragment home = tab(launch(), R.id.tab2, XiaoSiMainFragment.class);
        tap(home.getView().findViewById(R.id.myAdviserLayout));
        AdviserListTabActivity tabs = next(home, AdviserListTabActivity.class);

        ListView personal = (ListView) fragment(tabs, PersonalAdviserListFragment.class).getView().findViewById(R.id.listView);
        waitFor("personal", () -> texts(personal).contains("服务已过期"));
        assertEquals("过期顾问", texts(row(personal, 0)).split("\\|")[1]);
        longPressRow(personal, 0);
        menu("删除");
        waitFor("deleted", () -> !texts(personal).contains("过期顾问"));
        // One of the user's two relations remains at the server after the delete.
        assertEquals(1, server.store.relations.stream().filter(x -> x.userId == asker.id).count());
        longPressRow(personal, 0);
        menu("投诉");
        expectToast("投诉成功");
        // The complaint is the last report the server recorded, and its user_id names the adviser
        // complained about.
        JsonObject complaint = server.store.reports.get(server.store.reports.size() - 1);
        assertEquals("complain", complaint.get("kind").getAsString());
        assertEquals(serving.id, complaint.get("user_id").getAsLong());

        click(tabs, R.id.tab2);
        ListView candidates = (ListView) fragment(tabs, FavoriteAdviserListFragment.class).getView().findViewById(R.id.listView);
        waitFor("candidates", () -> texts(candidates).contains("候选顾问"));
        longPressRow(candidates, 0);
        menu("删除");
        expectToast("删除成功");
        assertFalse(server.store.reserves.stream().anyMatch(x -> x.userId == asker.id));
        assertFalse(texts(candidates).contains("候选顾问"));

        // The personal list's row 0 is now the serving adviser, the only relation left.
        tapRow(personal, 0);
        GarrinoShowActivity show = next(tabs, GarrinoShowActivity.class);
        click(show, R.id.favoriteBtn);
        expectToast("已加为候选顾问");
        waitFor("favourite listed", () -> texts(candidates).contains("在服顾问"));
    }

    @Test
    public void aDeleteAnsweredAfterLeavingAndAnEmptyRefreshClearTheRows() {
        Store.User asker = server.addUser(newMobile(), "abc123");
        Store.User first = adviser("甲顾问", 1, 2), second = adviser("乙顾问", 2, 2);
        relation(asker, first).end = now(-60);
        relation(asker, second).end = now(-60);
        login(asker);
        XiaoSiMainFragment home = tab(launch(), R.id.tab2, XiaoSiMainFragment.class);
        tap(home.getView().findViewById(R.id.myAdviserLayout));
        AdviserListTabActivity tabs = next(home, AdviserListTabActivity.class);
        ListView personal = (ListView) fragment(tabs, PersonalAdviserListFragment.class).getView().findViewById(R.id.listView);
        waitFor("personal", () -> texts(personal).contains("乙顾问"));
        longPressRow(personal, 0);
        ((ListView) inDialog(R.id.menuList)).performItemClick(null, 0, 0);
        controller(tabs).pause().stop().destroy();
        // The count falling from 2 to 1 shows the delete was carried out even though its screen
        // was destroyed.
        waitFor("deleted", () -> server.store.relations.stream().filter(x -> x.userId == asker.id).count() == 1);

        tap(home.getView().findViewById(R.id.myAdviserLayout));
        AdviserListTabActivity again = next(home, AdviserListTabActivity.class);
        ListView rows = (ListView) fragment(again, PersonalAdviserListFragment.class).getView().findViewById(R.id.listView);
        waitFor("one left", () -> texts(rows).contains("顾问"));
        // Removing all the user's relations and then pausing and resuming the screen leads to a
        // refresh that returns no rows, which must clear the rows already shown.
        seed(() -> server.store.relations.removeIf(x -> x.userId == asker.id));
        controller(again).pause().resume();
        waitFor("cleared", () -> !texts(rows).contains("顾问"));
    }

    /**
     * start and time share one value; callers adjust end or number on the returned relation, which
     * is the same object held in the store.
     */
    static Store.Relation relation(Store.User u, Store.User adviser) {
        Store.Relation x = new Store.Relation();
        x.userId = u.id;
        x.adviserId = adviser.id;
        x.start = x.time = now(-600);
        seed(() -> server.store.relations.add(x));
        return x;
    }
}
