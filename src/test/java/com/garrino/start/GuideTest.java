/*
 * Checks the first-run guide. Clearing the saved guide keys makes the welcome screen go to three
 * guide pages, and the last page leads to the main screen. Overlay images then appear once per
 * screen and never again after a relaunch. overlays() lets background image loading finish and
 * picks the dialogs shown over one activity.
 */
package com.garrino.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;

import com.garrino.AppTest;
import com.garrino.app.application.APP;
import com.garrino.app.application.UserSession;
import com.garrino.module.common.view.UserGuide;
import com.garrino.module.main.view.GuideActivity;
import com.garrino.module.main.view.MainTabActivity;
import com.garrino.module.main.view.WelcomeActivity;
import com.garrino.module.xiaosi.view.XiaoSiMainFragment;
import com.garrino.xiaosi.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class GuideTest extends AppTest {
    /** Lets 2 s pass (Picasso loads an overlay's image on its threads and batches on the clock); the overlays shown over `a`. */
    static List<Dialog> overlays(Activity a) {
        for (int i = 0; i < 4; i++) settle();
        List<Dialog> shown = new ArrayList<>();
        // Keeps only the dialogs whose wrapped base context is the given activity. Robolectric's
        // shown-dialog list also holds dialogs that were already dismissed.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (((ContextWrapper) d.getContext()).getBaseContext() == a) shown.add(d);
        return shown;
    }

    @Test
    public void firstLaunchShowsTheGuidePagesThenEachOverlayOnce() throws Exception {
        SharedPreferences.Editor fresh = APP.getMyPreferences().edit();
        // Removes the key of every guide image, so all overlays count as not yet seen.
        for (String key : UserGuide.guideImages.keySet()) fresh.remove(key);
        fresh.commit();
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        GuideActivity guide = next(open(WelcomeActivity.class, intent), GuideActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guideViewPager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        settle();
        // Taps the last page through the tag the ViewPager fragment adapter gives its page
        // fragments.
        guide.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.guideViewPager + ":2").getView().performClick();
        MainTabActivity main = next(guide, MainTabActivity.class);
        assertFalse(UserSession.isFirstSetup());

        List<Dialog> shown = overlays(main);
        assertEquals(1, shown.size());
        Dialog home = shown.get(0);
        home.findViewById(R.id.guideImage).performClick();
        assertFalse(home.isShowing());
        tab(main, R.id.tab2, XiaoSiMainFragment.class);
        // The dismissed home overlay still counts, so 2 means the second tab added exactly one new
        // overlay. A fresh launch shows none, because each overlay appears only once.
        assertEquals(2, overlays(main).size());
        assertEquals(0, overlays(launch()).size());
    }
}
