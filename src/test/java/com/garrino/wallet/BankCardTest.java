/*
 * Adds a bank card through the wallet and checks it at the server and in the card list; pick()
 * taps an entry in the latest list popup, which the bank-type field opens.
 */
package com.garrino.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garrino.module.more.view.AddBankCardActivity;
import com.garrino.module.more.view.BankCardActivity;
import com.garrino.module.more.view.MyWalletActivity;
import com.garrino.xiaosi.R;

import org.junit.Test;

import stubserver.Store;

public class BankCardTest extends WalletBase {
    @Test
    public void addedCardIsListedWithItsBankName() {
        Store.User u = loginAsNewUser();
        MyWalletActivity wallet = wallet();
        click(wallet, R.id.bankItem);
        BankCardActivity cards = next(wallet, BankCardActivity.class);
        click(cards, R.id.addBankCardText);
        AddBankCardActivity add = next(cards, AddBankCardActivity.class);
        type(add, R.id.accountEdit, "张三");
        type(add, R.id.bankCardEdit, "6217000010001234567");
        // Holder and number are not enough: OK stays disabled until a bank is picked.
        assertFalse(add.findViewById(R.id.okButton).isEnabled());
        click(add, R.id.bankTypeEdit);
        pick("中国建设银行");
        assertEquals("中国建设银行", text(add, R.id.bankTypeEdit));
        assertTrue(add.findViewById(R.id.okButton).isEnabled());
        click(add, R.id.okButton);
        expectToast("添加银行卡成功");
        // The new card is found by owner, and its number is stored in full.
        Store.Card card = server.store.cards.values().stream().filter(c -> c.userId == u.id).findFirst().get();
        assertEquals(2, card.type);
        assertEquals("6217000010001234567", card.no);
        returnTo(cards, add);
        RadioGroup group = (RadioGroup) cards.findViewById(R.id.bankGroup);
        waitFor("card list", () -> group.getChildCount() > 0);
        // The list labels a card with the bank name and its last four digits in full-width
        // parentheses, so "…1234567" gives "（4567）".
        assertEquals("中国建设银行（4567）", ((TextView) group.getChildAt(0)).getText().toString());
    }

    /** Taps the entry with this name in the list popup shown last. */
    static void pick(String name) {
        View content = shadowOf(app()).getLatestPopupWindow().getContentView();
        // The popup content is either the ListView itself or a group whose first child is the
        // list.
        ListView list = content instanceof ListView ? (ListView) content : (ListView) ((ViewGroup) content).getChildAt(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by their string form, and every match is clicked, not just the
            // first.
            if (name.equals(String.valueOf(list.getAdapter().getItem(i)))) list.performItemClick(null, i, i);
        }
        // settle runs the pending work so the pick shows in the field before the caller reads it.
        settle();
    }
}
