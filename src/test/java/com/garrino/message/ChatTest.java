/*
 * Sends chat messages from a client to a star adviser, then logs out and logs in as the adviser to
 * see them arrive unread. The path runs from the home tab to the star list, the adviser page and
 * the chat screen. Logout goes through the settings screen and must disconnect the IM client
 * before the adviser logs in. In the message centre, the conversation row keeps its unread tag
 * until the chat is opened.
 */
package com.garrino.message;

import static org.junit.Assert.*;

import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.garrino.module.main.view.MainFragment;
import com.garrino.module.main.view.MainTabActivity;
import com.garrino.module.main.view.StarAdviserActivity;
import com.garrino.module.message.easeim.ChatActivity;
import com.garrino.module.message.easeim.ConversationListActivity;
import com.garrino.module.more.view.GarrinoShowActivity;
import com.garrino.module.more.view.LoginActivity;
import com.garrino.module.more.view.SettingActivity;
import com.garrino.xiaosi.R;

import org.junit.Test;

import stubserver.Store;

public class ChatTest extends Messages {
    @Test
    public void aChatFromTheAdviserPageReachesTheAdviserUnreadUntilOpened() {
        Store.User adviser = starAdviser("陈顾问");
        // The client's mobile number is kept to build the name that the adviser sees.
        String client = loginAsNewUser().mobile;
        MainTabActivity main = launch();
        tab(main, R.id.tab1, MainFragment.class);
        click(main, R.id.starAdviserLayout);
        StarAdviserActivity stars = next(main, StarAdviserActivity.class);
        ListView starList = (ListView) stars.findViewById(R.id.adviserList);
        waitFor("star list", () -> rows(starList).startsWith("|" + adviser.uname + "|"));
        tapRow(starList, 0);
        GarrinoShowActivity page = next(stars, GarrinoShowActivity.class);
        waitFor("adviser page", () -> texts(page.getWindow().getDecorView()).contains("陈顾问"));
        click(page, R.id.chatBtn);
        ChatActivity chat = next(page, ChatActivity.class);
        for (String text : new String[]{"您好", "想咨询遗产问题"}) {
            type(chat, R.id.message_input, text);
            click(chat, R.id.send_button);
        }
        // Both sent messages show in the order they were sent.
        assertEquals("您好|想咨询遗产问题|", rows((ListView) chat.findViewById(R.id.message_list)));

        SettingActivity setting = meRow(main, R.id.settingItem, SettingActivity.class);
        click(setting, R.id.logoutBtn);
        inDialog(R.id.sure).performClick();
        // Logging out disconnects the IM client.
        assertFalse(EMChatManager.getInstance().isConnected());
        login(next(setting, LoginActivity.class), adviser);
        // Login counts as finished only once the IM client's current user is the adviser's IM id.
        waitFor("adviser IM login", () -> adviser.imUid.equals(EMChatManager.getInstance().getCurrentUser()));

        ListView centre = messageCentre(main);
        int talk = rowOf(centre, "会话消息");
        assertTrue(unreadTag(centre, talk));
        tapRow(centre, talk);
        ConversationListActivity conversations = next((android.app.Activity) centre.getContext(), ConversationListActivity.class);
        ListView list = (ListView) conversations.findViewById(R.id.list);
        // The client appears as 用户 followed by the last four digits of the mobile number, so a
        // number ending in 1234 gives 用户1234.
        String clientName = "用户" + client.substring(client.length() - 4);
        // The conversation row reads the client name, the last message and an unread count of 2.
        waitFor("conversation", () -> texts(list).equals(clientName + "|想咨询遗产问题|2|"));
        tapRow(list, 0);
        ChatActivity reply = next(conversations, ChatActivity.class);
        assertEquals("您好|想咨询遗产问题|", rows((ListView) reply.findViewById(R.id.message_list)));
        // Opening the conversation clears every unread message, and the message centre's tag
        // disappears with them.
        assertEquals(0, EMChatManager.getInstance().getUnreadMsgsCount());
        assertFalse(unreadTag(messageCentre(main), talk));
    }
}
