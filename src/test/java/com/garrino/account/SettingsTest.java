/*
 * Drives the settings screen opened from the Me tab and checks each row's effect on the UI and on
 * the test server's store. One test walks a logged-in user through feedback, the update check,
 * help, about and logout, in that order. Logout comes last because it finishes the settings
 * screen. The other test checks which rows a guest sees.
 */
package com.garrino.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.garrino.app.application.UserSession;
import com.garrino.module.more.view.AboutActivity;
import com.garrino.module.more.view.FeedBackActivity;
import com.garrino.module.more.view.HelpInfoActivity;
import com.garrino.module.more.view.LoginActivity;
import com.garrino.module.more.view.MoreFragment;
import com.garrino.module.more.view.SettingActivity;
import com.garrino.xiaosi.R;
import com.google.gson.JsonObject;

import org.junit.Test;

import stubserver.Store;

public class SettingsTest extends AccountBase {
    @Test
    public void settingsSendFeedbackCheckUpdatesOpenHelpAndAboutAndLogOut() {
        Store.User u = loginAsNewUser();
        String mobile = u.mobile;
        MoreFragment me = meTab();
        click(me, R.id.settingItem);
        SettingActivity settings = next(me, SettingActivity.class);

        click(settings, R.id.feedBackItem);
        FeedBackActivity feedback = next(settings, FeedBackActivity.class);
        // Submit starts disabled, so this check must come before anything is typed.
        assertFalse(feedback.findViewById(R.id.commitBtn).isEnabled());
        // The trailing space checks that content reaches the server trimmed, as the assertion on
        // the stored content expects.
        type(feedback, R.id.contentInput, "希望增加夜间模式 ");
        type(feedback, R.id.contactInput, mobile);
        click(feedback, R.id.commitBtn);
        expectToast("提交成功");
        // The newest feedback is the last element of the store's list.
        JsonObject sent = server.store.feedbacks.get(server.store.feedbacks.size() - 1);
        assertEquals("希望增加夜间模式", sent.get("content").getAsString());
        assertEquals(mobile, sent.get("contact").getAsString());
        // The feedback is tied to the logged-in user's id as well as to the typed contact.
        assertEquals(u.id, sent.get("user_id").getAsLong());

        click(settings, R.id.versionUpdate);
        expectToast("没有更新");

        click(settings, R.id.helpCenterItem);
        HelpInfoActivity help = next(settings, HelpInfoActivity.class);
        assertEquals("帮助中心", text(help, R.id.title));
        // The help page is a WebView, and Robolectric's shadow records the last URL it loaded: the
        // server host followed by the help path.
        assertEquals(host() + "/public/page/help", shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());

        click(settings, R.id.aboutItem);
        AboutActivity about = next(settings, AboutActivity.class);
        assertEquals("小私", text(about, R.id.nameText));

        click(settings, R.id.logoutBtn);
        // Logout first asks for confirmation, and only the dialog's sure button goes on to the
        // login screen.
        inDialog(R.id.sure).performClick();
        next(settings, LoginActivity.class);
        assertFalse(UserSession.isLoggedIn());
        assertTrue(settings.isFinishing());
        // The server-side token is dropped after the local logout, so the test polls until no
        // token maps to the user's id.
        waitFor("server token dropped", () -> !server.store.tokens.containsValue(u.id));
        // The Me tab fragment, still alive under the login screen, falls back to the guest prompt.
        assertEquals("点击头像登录", text(me, R.id.userNameItem));
    }

    @Test
    public void loggedOutSettingsHideTheAccountRows() {
        // No login happens here, so this test runs as a guest.
        MoreFragment me = meTab();
        click(me, R.id.settingItem);
        SettingActivity settings = next(me, SettingActivity.class);
        // The logout, password change and account info rows are all hidden for a guest, while
        // feedback stays visible.
        for (int id : new int[]{R.id.logoutBtn, R.id.modifyPasswordItem, R.id.accountInfoItem}) {
            assertEquals(View.GONE, settings.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, settings.findViewById(R.id.feedBackItem).getVisibility());
    }
}
