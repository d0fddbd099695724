/*
 * Provides seeding and lookup helpers for the message tests, built on the stub server and the
 * message centre screen. `message` adds one message to the store, and `messageCentre` opens the
 * centre from the home tab and waits for its rows. `rowOf` and `unreadTag` then locate a row by
 * title and read its unread marker.
 */
package com.garrino.message;

import android.view.View;
import android.widget.ListView;

import com.garrino.AppTest;
import com.garrino.module.common.model.Message;
import com.garrino.module.main.view.MainFragment;
import com.garrino.module.main.view.MainTabActivity;
import com.garrino.module.message.view.MessageCenterActivity;
import com.garrino.xiaosi.R;

import java.time.LocalDateTime;

import stubserver.Store;

/** Helpers for the message screens: messages the server holds, the message centre and its rows. */
public abstract class Messages extends AppTest {
    /**
     * Title and content share one string, and the time is now in the store's format. The put runs
     * through seed().
     */
    static void message(long userId, int type, String title, String module, String moduleId) {
        Store.Message m = new Store.Message();
        m.id = newId();
        m.userId = userId;
        m.type = type;
        m.title = m.content = title;
        m.module = module;
        m.moduleId = moduleId;
        m.time = LocalDateTime.now().format(Store.TIME);
        seed(() -> server.store.messages.put(m.id, m));
    }

    /** Opens the message centre from the home tab's message button; returns its list once loaded. */
    ListView messageCentre(MainTabActivity main) {
        tab(main, R.id.tab1, MainFragment.class);
        click(main, R.id.goMessageBtn);
        ListView list = (ListView) next(main, MessageCenterActivity.class).findViewById(R.id.messageList);
        // Waiting for 系统消息 lets callers look up rows as soon as this method returns.
        waitFor("categories", () -> rows(list).contains("系统消息"));
        return list;
    }

    /**
     * Returns the first row whose item is a Message with this exact title. If no row matches, it
     * fails with the list's row text.
     */
    static int rowOf(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof Message && title.equals(((Message) list.getAdapter().getItem(i)).title)) return i;
        throw new AssertionError("no row " + title + " in " + rows(list));
    }

    /**
     * Builds a fresh view for the position and reports whether that view's newMsgTag is visible.
     */
    static boolean unreadTag(ListView list, int position) {
        return list.getAdapter().getView(position, null, list).findViewById(R.id.newMsgTag).getVisibility() == View.VISIBLE;
    }
}
