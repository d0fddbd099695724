package com.garrino.start;

import static org.junit.Assert.assertEquals;

import com.garrino.AppTest;
import com.garrino.module.garrino.view.GarrinoMainFragment;
import com.garrino.module.main.view.MainFragment;
import com.garrino.module.main.view.MainTabActivity;
import com.garrino.module.more.view.MoreFragment;
import com.garrino.module.xiaosi.view.XiaoSiMainFragment;
import com.garrino.xiaosi.R;

import org.junit.Test;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

public class StartTest extends AppTest {
    @Test
    public void laterLaunchPassesTheSplashIntoTheFourTabs() {
        MainTabActivity main = launch();
        ViewPager pager = (ViewPager) main.findViewById(R.id.mainViewPager);
        int[] tabs = {R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4};
        Class<?>[] fragments = {MainFragment.class, XiaoSiMainFragment.class, GarrinoMainFragment.class, MoreFragment.class};
        for (int i = 3; i >= 0; i--) {
            tab(main, tabs[i], fragments[i].asSubclass(Fragment.class));
            assertEquals(i, pager.getCurrentItem());
        }
    }
}
