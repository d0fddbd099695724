/*
 * Seeds twelve messages of type 3 for a new user and follows them through the message centre. The
 * 悬赏通知 row shows an unread tag and a count of 12, and opening it clears the tag. The category list
 * then pages, the store marks every one of them read, and a row's detail link starts the question
 * screen.
 */
package com.garrino.message;

import static org.junit.Assert.*;

import android.widget.ListView;

import com.garrino.app.application.UserSession;
import com.garrino.module.common.model.Message;
import com.garrino.module.main.view.MainTabActivity;
import com.garrino.module.message.view.MessageCategoryListActivity;
import com.garrino.xiaosi.R;

import org.junit.Test;

public class MessageCenterTest extends Messages {
    @Test
    public void categoryListPagesMarksReadAndRoutesARow() {
        loginAsNewUser();
        long me = UserSession.getUser().id;
        for (int i = 1; i <= 12; i++) message(me, 3, "新的回答" + i, "PageQuestionRewardUserDetail", "7");
        MainTabActivity main = launch();
        ListView centre = messageCentre(main);
        int reward = rowOf(centre, "悬赏通知");
        assertTrue(unreadTag(centre, reward));
        // The unread count on the centre's row equals the twelve seeded messages.
        assertEquals(12, ((Message) centre.getAdapter().getItem(reward)).unread);

        tapRow(centre, reward);
        // The tag clears as soon as the row is tapped, before the category list has loaded.
        assertFalse(unreadTag(centre, reward));
        MessageCategoryListActivity category = next((android.app.Activity) centre.getContext(), MessageCategoryListActivity.class);
        assertEquals("悬赏通知", text(category, R.id.title));
        ListView list = (ListView) category.findViewById(R.id.messageList);
        // The first page shows 11 rows, and 新的回答1 appears only after scrolling.
        waitFor("first page", () -> list.getCount() == 11);
        scrollToEnd(list);
        waitFor("second page", () -> rows(list).contains("新的回答1|"));
        assertTrue(server.store.messages.values().stream().filter(m -> m.userId == me && m.type == 3).allMatch(m -> m.read));

        list.getAdapter().getView(0, null, list).findViewById(R.id.moreDetailText).performClick();
        // Every seeded message names module PageQuestionRewardUserDetail, and its detail link
        // starts QuestionDetailActivity.
        assertEquals("QuestionDetailActivity", started(category));
    }
}
