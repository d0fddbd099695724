/*
 * Covers app start with a stored session: the access token is refreshed and push bound, the config
 * file is fetched again, a rejected refresh token logs out, and a launch shows the four main tabs,
 * stores journal categories and needs two quick back presses to exit. restart() acts as a new
 * process by clearing the in-memory session, unbinding push, running the application's onCreate
 * again and settling, so prefs and files carry over while any new session or binding must come
 * from startup.
 */
package com.garrino.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.push.CloudPushService;
import com.garrino.AppTest;
import com.garrino.app.application.APP;
import com.garrino.app.application.UserSession;
import com.garrino.app.database.JournalCategoryDao;
import com.garrino.app.global.AppConfig;
import com.garrino.module.garrino.view.GarrinoMainFragment;
import com.garrino.module.main.view.MainFragment;
import com.garrino.module.main.view.MainTabActivity;
import com.garrino.module.more.view.LoginActivity;
import com.garrino.module.more.view.MoreFragment;
import com.garrino.module.xiaosi.view.XiaoSiMainFragment;
import com.garrino.xiaosi.R;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

public class StartTest extends AppTest {
    /**
     * Returns the SDK's push service; tests read its boundAccount to see which user id push is
     * bound to.
     */
    static CloudPushService push() {
        return AlibabaSDK.getService(CloudPushService.class);
    }

    /** Starts the app's process again: what it keeps in memory is gone, its prefs and files stay. */
    static void restart() {
        UserSession.clearUser();
        push().unbindAccount();
        ((APP) app()).onCreate();
        settle();
    }

    static int storedCategories() {
        // Wraps the checked SQLException so the count can be read inside waitFor's lambda.
        try {
            return JournalCategoryDao.getAll().size();
        } catch (java.sql.SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void startRefreshesTheStoredSessionFetchesConfigAndBindsPush() {
        loginAsNewUser();
        long id = UserSession.getUser().id;
        String token = UserSession.getAccessToken();
        // Deleting the config file first proves the restart downloads it again.
        new File(AppConfig.StorageConfig.CONFIG_FILE_PATH).delete();
        restart();
        // Refresh swaps the access token: the new one maps to the same id, the old one is gone
        // from the server, and the refresh token still maps to the id.
        waitFor("token refresh", () -> !UserSession.getAccessToken().equals(token));
        assertEquals(id, (long) server.store.tokens.get(UserSession.getAccessToken()));
        assertFalse(server.store.tokens.containsKey(token));
        assertEquals(id, (long) server.store.refreshTokens.get(UserSession.getRefreshToken()));
        assertEquals(String.valueOf(id), push().boundAccount);
        waitFor("config", () -> new File(AppConfig.StorageConfig.CONFIG_FILE_PATH).exists());
        assertEquals(host(), UserSession.getConfig().fileDomain);
        launch();
        assertTrue(UserSession.isLoggedIn());
    }

    @Test
    public void aRejectedRefreshTokenLogsOutAndOpensLogin() {
        loginAsNewUser();
        // With the refresh token removed on the server, the startup refresh fails: the expiry
        // toast shows, the session stays cleared, and the next launch opens login.
        seed(() -> server.store.refreshTokens.remove(UserSession.getRefreshToken()));
        restart();
        expectToast("Token过期，请重新登录");
        assertFalse(UserSession.isLoggedIn());
        assertNull(push().boundAccount);
        next(launch(), LoginActivity.class);
    }

    @Test
    public void laterLaunchReachesTheFourTabsStoresJournalCategoriesAndBackTwiceExits() throws Exception {
        // Emptying the table makes the launch fetch categories again; the server supplies ten,
        // three of them children of 100.
        JournalCategoryDao.getDao().deleteBuilder().delete();
        MainTabActivity main = launch();
        waitFor("journal categories", () -> storedCategories() == 10);
        assertEquals(3, JournalCategoryDao.getChildren(100).size());
        ViewPager pager = (ViewPager) main.findViewById(R.id.mainViewPager);
        int[] tabs = {R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4};
        Class<?>[] fragments = {MainFragment.class, XiaoSiMainFragment.class, GarrinoMainFragment.class, MoreFragment.class};
        // Tabs are tapped from the fourth back to the first, and each tap must move the pager to
        // the matching index.
        for (int i = 3; i >= 0; i--) {
            tab(main, tabs[i], fragments[i].asSubclass(Fragment.class));
            assertEquals(i, pager.getCurrentItem());
        }
        // Moving the pager directly must also check the matching radio button, so the link holds
        // both ways.
        pager.setCurrentItem(2);
        assertTrue(((RadioButton) main.findViewById(R.id.tab3)).isChecked());

        String exit = "再一次点击将退出" + main.getString(R.string.app_name);
        // The first press only warns with a toast; after three seconds idle the next press counts
        // as a first press again and does not finish, while a third press right after it does.
        main.onBackPressed();
        expectToast(exit);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
