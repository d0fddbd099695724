package com.garrino.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.garrino.AppTest;
import com.garrino.app.application.UserSession;
import com.garrino.module.main.view.GuideActivity;
import com.garrino.module.main.view.MainTabActivity;
import com.garrino.module.main.view.WelcomeActivity;
import com.garrino.module.xiaosi.view.XiaoSiMainFragment;
import com.garrino.xiaosi.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class GuideTest extends AppTest {
    /** Lets 2 s pass (Picasso loads the overlay's image on its threads and batches on the clock); the overlays shown so far. */
    static int overlaysShown() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return ShadowDialog.getShownDialogs().size();
    }

    @Test
    public void firstLaunchShowsTheGuidePagesThenEachOverlayOnce() throws Exception {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        GuideActivity guide = next(open(WelcomeActivity.class, intent), GuideActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guideViewPager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        settle();
        guide.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.guideViewPager + ":2").getView().performClick();
        MainTabActivity main = next(guide, MainTabActivity.class);
        assertFalse(UserSession.isFirstSetup());

        assertEquals(1, overlaysShown());
        Dialog home = ShadowDialog.getLatestDialog();
        home.findViewById(R.id.guideImage).performClick();
        assertFalse(home.isShowing());
        tab(main, R.id.tab2, XiaoSiMainFragment.class);
        assertEquals(2, overlaysShown());
        launch();
        assertEquals(2, overlaysShown());
    }
}
