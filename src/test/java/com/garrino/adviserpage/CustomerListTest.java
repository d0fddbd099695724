/*
 * Checks the adviser's customer list with two seeded users: a buyer who appears only under
 * personal customers, and a user who reserved the adviser and appears only under favourites. After
 * the adviser logs in, the list is opened from the adviser tab. The test then checks that each tab
 * excludes the other kind, and that a personal row opens chat while a favourite row opens that
 * user's account page.
 */
package com.garrino.adviserpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.garrino.module.garrino.view.CustomerListTabActivity;
import com.garrino.module.garrino.view.FavoriteCustomerListFragment;
import com.garrino.module.garrino.view.GarrinoMainFragment;
import com.garrino.module.garrino.view.PersonalCustomerListFragment;
import com.garrino.module.main.view.MainTabActivity;
import com.garrino.module.message.easeim.ChatActivity;
import com.garrino.module.more.view.AccountShowActivity;
import com.garrino.xiaosi.R;

import org.junit.Test;

import stubserver.Store;

public class CustomerListTest extends AdviserPageBase {

    @Test
    public void adviserSeesPersonalAndFavouriteCustomers() {
        Store.User adv = adviser("冯律师");
        // The buyer becomes a personal customer; the row is expected to show 剩余咨询 1 次 for this
        // purchase.
        Store.User client = buyer(service(adv, 1, "电话咨询", 4, 20f), 4);
        Store.User fan = server.addUser(newMobile(), "abc123");
        // Reserving the adviser through the API makes this user a favourite customer.
        api("POST", "/user/adviser/reserve", fan, "adviser_user_id", adv.id);
        login(adv);

        MainTabActivity main = launch();
        tab(main, R.id.tab3, GarrinoMainFragment.class);
        click(main, R.id.privateAdviserLayout);
        CustomerListTabActivity customers = next(main, CustomerListTabActivity.class);
        View pages = fragment(customers, PersonalCustomerListFragment.class).getView();
        waitFor("personal customers", () -> shows(pages, client.uname) && shows(pages, "剩余咨询 1 次"));
        assertFalse(shows(pages, fan.uname));
        // The action button sits in the row two levels above the name's view, so the row is
        // reached through the parent's parent.
        View row = (View) find(pages, client.uname).getParent().getParent();
        row.findViewById(R.id.actionLayout).performClick();
        assertEquals(client.imUid, next(customers, ChatActivity.class).getIntent().getStringExtra("extra_im_id"));

        click(customers, R.id.tab2);
        View favourites = fragment(customers, FavoriteCustomerListFragment.class).getView();
        waitFor("favourite customers", () -> shows(favourites, fan.uname));
        assertFalse(shows(favourites, client.uname));
        tap(favourites, fan.uname);
        // Falls back to 0 when the extra is missing, which would fail against the fan's real id.
        assertEquals(fan.id, next(customers, AccountShowActivity.class).getIntent().getLongExtra("extra_current_user_id", 0));
    }
}
