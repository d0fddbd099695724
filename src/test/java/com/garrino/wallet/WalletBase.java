package com.garrino.wallet;

import com.garrino.AppTest;
import com.garrino.module.more.view.MyWalletActivity;
import com.garrino.xiaosi.R;

import stubserver.Store;

/** Wallet jobs: a registered user reaches the wallet through the Me tab. */
public abstract class WalletBase extends AppTest {
    /** Starts the app and opens the wallet from the Me tab. */
    protected MyWalletActivity wallet() {
        MyWalletActivity wallet = meRow(launch(), R.id.walletItem, MyWalletActivity.class);
        waitFor("finance", () -> !text(wallet, R.id.balanceText).isEmpty());
        return wallet;
    }

    /** A bank card of the user at the server; its list shows the bank's dictionary name. */
    protected static void card(Store.User u, int bank, String no) {
        Store.Card c = new Store.Card();
        c.id = newId();
        c.userId = u.id;
        c.type = bank;
        c.no = no;
        c.name = "张三";
        seed(() -> server.store.cards.put(c.id, c));
    }
}
