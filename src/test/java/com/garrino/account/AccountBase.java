package com.garrino.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.garrino.AppTest;
import com.garrino.module.more.view.MoreFragment;
import com.garrino.xiaosi.R;

import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** Helpers of the account tests: the Me tab, texts in a view, results handed back, dialogs by content. */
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

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The detail text of a SettingItemView row. */
    protected static String detail(Activity a, int rowId) {
        return text(a.findViewById(rowId), R.id.detailText);
    }

    protected static String detail(MoreFragment f, int rowId) {
        return text(f.getView().findViewById(rowId), R.id.detailText);
    }

    /** Hands the result `from` finished with to the screen that started it for a result. */
    protected static void returnResult(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        settle();
    }

    /** Clicks the view with this id in the showing dialog holding one (a guide overlay may show in between). */
    protected static void clickInDialog(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View v = shown.get(i).findViewById(id);
            if (v != null && shown.get(i).isShowing()) {
                v.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no dialog with " + app().getResources().getResourceEntryName(id));
    }

    protected static <D extends Dialog> D dialog(Class<D> cls) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (cls.isInstance(shown.get(i))) return cls.cast(shown.get(i));
        throw new AssertionError("no " + cls.getSimpleName());
    }
}
