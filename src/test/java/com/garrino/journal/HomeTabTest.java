/*
 * Exercises the home tab through a single test. A seeded category-101 article appears in the week
 * hot list while an older journal does not, and the issue number text is checked. A banner click
 * opens a notice page without an error toast. The sx entry opens the journal pager on page 1. The
 * weekly entry shows a popup of three issue covers; choosing the third loads only that issue's
 * articles.
 */
package com.garrino.journal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ListView;

import com.garrino.module.common.view.PageSlidingFragment;
import com.garrino.module.main.view.JournalActivity;
import com.garrino.module.main.view.JournalDetailActivity;
import com.garrino.module.main.view.JournalFragment;
import com.garrino.module.main.view.JournalListFragment;
import com.garrino.module.main.view.MainFragment;
import com.garrino.module.main.view.MainTabActivity;
import com.garrino.xiaosi.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HomeTabTest extends Screens {
    @Test
    public void homeTabShowsBannerMarkedJournalsWeekHotListAndWeeklyIssues() {
        String hot = article("本周热议：个税新规", 101).title;
        MainTabActivity main = launch();
        MainFragment home = tab(main, R.id.tab1, MainFragment.class);
        ListView list = (ListView) home.getView().findViewById(R.id.weekHotList);
        waitFor("week hot list", () -> titles(list).contains(hot));
        assertFalse(titles(list).contains("新年经济形势展望"));
        assertEquals("2025年第3期\n总第103期", text(main, R.id.journalNoText));

        PageSlidingFragment banner = (PageSlidingFragment) home.getChildFragmentManager().findFragmentByTag("bannerFragment");
        ViewPager pages = (ViewPager) banner.getView().findViewById(R.id.viewPager);
        // Finds the banner's current page by the tag FragmentPagerAdapter gives its pages,
        // "android:switcher:" + pager id + ":" + position.
        banner.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + pages.getCurrentItem())
                .getView().findViewById(R.id.imageContent).performClick();
        JournalDetailActivity ad = next(main, JournalDetailActivity.class);
        // The notice WebView is not a child of commentList, so it is found from the window's root
        // view.
        WebView page = (WebView) ad.findViewById(R.id.commentList).getRootView().findViewById(R.id.contentWebView);
        assertTrue(shadowOf(page).getLastLoadedUrl().matches(".*/public/info/notice/\\d+/page"));
        // Lets pending work finish, so any error toast from loading the notice would already be
        // shown.
        settle();
        assertNull("a notice opens without an error", ShadowToast.getTextOfLatestToast());

        click(main, R.id.sxLayout);
        JournalActivity sx = next(main, JournalActivity.class);
        // The sx entry opens the journal pager on page index 1.
        assertEquals(1, ((ViewPager) sx.findViewById(R.id.mainViewPager)).getCurrentItem());

        click(main, R.id.snjdLayout);
        JournalActivity weekly = next(main, JournalActivity.class);
        click(weekly, R.id.addButton);
        RecyclerView covers = (RecyclerView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.weeklyGallery);
        // The cover popup loads asynchronously; the third cover (index 2) carries 101 and opens
        // that issue.
        waitFor("issue covers", () -> covers.getAdapter().getItemCount() == 3);
        assertTrue(texts(item(covers, 2)).contains("101"));
        item(covers, 2).performClick();
        // The selected issue's list is the first child fragment of the journal fragment.
        JournalListFragment issue = (JournalListFragment) fragment(weekly, JournalFragment.class).getChildFragmentManager().getFragments().get(0);
        ListView issueList = (ListView) issue.getView().findViewById(R.id.listView);
        waitFor("issue 2025/1", () -> rows(issueList).contains("新年经济形势展望"));
        assertFalse(rows(issueList).contains("家庭理财"));
    }
}
