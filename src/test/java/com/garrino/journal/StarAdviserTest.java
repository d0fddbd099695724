/*
 * Opens the star adviser list from the home tab and checks that the seeded adviser heads it. The
 * row's adoption count must equal that adviser's answers in the store. The test then opens the
 * adviser page from the top row and switches the list screen to its third tab.
 */
package com.garrino.journal;

import static org.junit.Assert.*;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.garrino.module.main.view.MainFragment;
import com.garrino.module.main.view.MainTabActivity;
import com.garrino.module.main.view.StarAdviserActivity;
import com.garrino.module.more.view.GarrinoShowActivity;
import com.garrino.xiaosi.R;

import org.junit.Test;

import stubserver.Store;

public class StarAdviserTest extends Screens {
    @Test
    public void starAdvisersRankByAdoptionAndOpenTheAdviserPage() {
        Store.User star = starAdviser("张顾问");
        MainTabActivity main = launch();
        tab(main, R.id.tab1, MainFragment.class);
        click(main, R.id.starAdviserLayout);
        StarAdviserActivity stars = next(main, StarAdviserActivity.class);
        ListView list = (ListView) stars.findViewById(R.id.adviserList);
        // Rows begin with an empty field followed by the name, hence the leading '|'.
        waitFor("star list", () -> rows(list).startsWith("|" + star.uname + "|"));
        // The count after 采纳： is computed from the store as the number of answers whose userId is
        // the adviser's.
        assertTrue(rows(list).contains("采纳：" + server.store.answers.values().stream().filter(a -> a.userId == star.id).count()));

        tapRow(list, 0);
        GarrinoShowActivity show = next(stars, GarrinoShowActivity.class);
        waitFor("adviser page", () -> texts(show.getWindow().getDecorView()).contains("|张顾问|"));

        click(stars, R.id.tab3);
        // The tab3 button selects pager item 2, because pager items count from zero.
        assertEquals(2, ((ViewPager) stars.findViewById(R.id.viewPager)).getCurrentItem());
    }
}
