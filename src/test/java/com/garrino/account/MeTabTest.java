/*
 * Clicks each Me tab row logged out and then logged in, and checks which activity each click
 * starts. ROWS and the expected screen arrays are matched index by index, so their orders must
 * agree. Logging in must redraw the tab with the name, the wallet balance from a seeded record,
 * the membership text and the avatar loaded from the server.
 */
package com.garrino.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.garrino.module.more.view.AccountActivity;
import com.garrino.module.more.view.GarrinoRegisterTabActivity;
import com.garrino.module.more.view.InviteFriendActivity;
import com.garrino.module.more.view.LoginActivity;
import com.garrino.module.more.view.MoreFragment;
import com.garrino.module.more.view.MyCoinActivity;
import com.garrino.module.more.view.MyOrderTabActivity;
import com.garrino.module.more.view.MyScoreActivity;
import com.garrino.module.more.view.MyWalletActivity;
import com.garrino.module.more.view.SettingActivity;
import com.garrino.xiaosi.R;

import org.junit.Test;

import stubserver.Store;

public class MeTabTest extends AccountBase {
    private static final int[] ROWS = {R.id.avatar, R.id.userNameItem, R.id.garrinoItem, R.id.walletItem, R.id.orderItem,
            R.id.scoreItem, R.id.garrinoScoreItem, R.id.inviteFriendItem, R.id.settingItem};

    @Test
    public void meTabShowsTheLoggedInUserAndOpensEachRow() {
        Store.User u = server.addUser(newMobile(), "abc123");
        // Seeds a record on the server; its 88.5 reappears on the wallet row as "88.50", with two
        // decimals.
        server.record(u.id, 0, 2, 88.5, "收入");
        // Takes the URL of whichever attach the store iterates first, so the store must hold at
        // least one by now.
        u.avatar = server.store.attaches.values().iterator().next().url;
        MoreFragment me = meTab();
        assertEquals("点击头像登录", text(me, R.id.userNameItem));
        // Logged out, the first eight rows lead to login and only settings opens its own screen.
        Class<?>[] loggedOut = {LoginActivity.class, LoginActivity.class, LoginActivity.class, LoginActivity.class,
                LoginActivity.class, LoginActivity.class, LoginActivity.class, LoginActivity.class, SettingActivity.class};
        assertRowsOpen(me, loggedOut);

        click(me, R.id.avatar);
        login(next(me, LoginActivity.class), u);
        waitFor("Me tab redrawn", () -> u.uname.equals(text(me, R.id.userNameItem)));
        assertEquals("可用余额：88.50", detail(me, R.id.walletItem));
        assertEquals("未开通", detail(me, R.id.garrinoItem));
        ImageView avatar = (ImageView) me.getView().findViewById(R.id.avatar);
        // The class is compared by simple name, so a Picasso drawable in place means the image
        // came through Picasso.
        waitFor("the avatar loaded from the server", () -> "PicassoDrawable".equals(avatar.getDrawable().getClass().getSimpleName()));
        Class<?>[] loggedIn = {AccountActivity.class, AccountActivity.class, GarrinoRegisterTabActivity.class, MyWalletActivity.class,
                MyOrderTabActivity.class, MyCoinActivity.class, MyScoreActivity.class, InviteFriendActivity.class, SettingActivity.class};
        assertRowsOpen(me, loggedIn);
    }

    private static void assertRowsOpen(MoreFragment me, Class<?>[] screens) {
        for (int i = 0; i < ROWS.length; i++) {
            me.getView().findViewById(ROWS[i]).performClick();
            // Each click is checked against its own started intent, because getNextStartedActivity
            // removes the one it returns.
            assertEquals(screens[i].getName(), shadowOf(me.getActivity()).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
