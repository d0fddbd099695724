package com.garrino.message;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;

import com.garrino.app.application.UserSession;
import com.garrino.journal.Screens;
import com.garrino.module.common.model.Message;
import com.garrino.module.main.view.MainFragment;
import com.garrino.module.main.view.MainTabActivity;
import com.garrino.module.message.view.MessageCategoryListActivity;
import com.garrino.module.message.view.MessageCenterActivity;
import com.garrino.xiaosi.R;

import java.time.LocalDateTime;

import org.junit.Test;

import stubserver.Store;

public class MessageCenterTest extends Screens {
    static void message(long userId, int type, String title, String module, String moduleId) {
        Store.Message m = new Store.Message();
        m.id = ++seeded;
        m.userId = userId;
        m.type = type;
        m.title = m.content = title;
        m.module = module;
        m.moduleId = moduleId;
        m.time = LocalDateTime.now().format(Store.TIME);
        server.store.messages.put(m.id, m);
    }

    /** Opens the message centre from the home tab's message button; returns its list once loaded. */
    ListView messageCentre(MainTabActivity main) {
        tab(main, R.id.tab1, MainFragment.class);
        click(main, R.id.goMessageBtn);
        ListView list = (ListView) next(main, MessageCenterActivity.class).findViewById(R.id.messageList);
        waitFor("categories", () -> rows(list).contains("系统消息"));
        return list;
    }

    static int row(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof Message && title.equals(((Message) list.getAdapter().getItem(i)).title)) return i;
        throw new AssertionError("no row " + title + " in " + rows(list));
    }

    static boolean unreadTag(ListView list, int position) {
        return list.getAdapter().getView(position, null, list).findViewById(R.id.newMsgTag).getVisibility() == View.VISIBLE;
    }

    @Test
    public void categoryListPagesMarksReadAndRoutesARow() {
        loginAsNewUser();
        long me = UserSession.getUser().id;
        for (int i = 1; i <= 12; i++) message(me, 3, "新的回答" + i, "PageQuestionRewardUserDetail", "7");
        MainTabActivity main = launch();
        ListView centre = messageCentre(main);
        int reward = row(centre, "悬赏通知");
        assertTrue(unreadTag(centre, reward));
        assertEquals(12, ((Message) centre.getAdapter().getItem(reward)).unread);

        clickRow(centre, reward);
        assertFalse(unreadTag(centre, reward));
        MessageCategoryListActivity category = next((android.app.Activity) centre.getContext(), MessageCategoryListActivity.class);
        assertEquals("悬赏通知", text(category, R.id.title));
        ListView list = (ListView) category.findViewById(R.id.messageList);
        waitFor("first page", () -> list.getCount() == 11);
        scrollToEnd(list);
        waitFor("second page", () -> rows(list).contains("新的回答1|"));
        assertTrue(server.store.messages.values().stream().filter(m -> m.userId == me && m.type == 3).allMatch(m -> m.read));

        list.getAdapter().getView(0, null, list).findViewById(R.id.moreDetailText).performClick();
        assertEquals("QuestionDetailActivity", started(category));
    }
}
