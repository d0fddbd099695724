/*
 * Fragment-typed helpers for the account tests: meTab passes a fresh launch and R.id.tab4 to the
 * inherited tab helper, and click, text and detail wrap the AppTest ones for a MoreFragment.
 */
package com.garrino.account;

import com.garrino.AppTest;
import com.garrino.module.more.view.MoreFragment;
import com.garrino.xiaosi.R;

/** Helpers of the account tests: the Me tab and its rows. */
abstract class AccountBase extends AppTest {
    protected MoreFragment meTab() {
        return tab(launch(), R.id.tab4, MoreFragment.class);
    }

    protected static void click(MoreFragment f, int id) {
        f.getView().findViewById(id).performClick();
        settle();
    }

    protected static String text(MoreFragment f, int id) {
        return text(f.getView(), id);
    }

    /**
     * Detail rows are looked up through the host activity, not the fragment's own view.
     */
    protected static String detail(MoreFragment f, int row) {
        return detail(f.getActivity(), row);
    }
}
