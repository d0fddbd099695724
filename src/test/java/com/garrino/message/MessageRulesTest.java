/*
 * The first test checks that the message centre requires login and that each system message opens
 * the screen its module names. The second test delivers an IM message and checks the home badge
 * and the conversation row's count. Messages are seeded with the Messages helper, and after each
 * click the started activity is read from the Robolectric shadow.
 */
package com.garrino.message;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.easemob.chat.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.garrino.app.application.UserSession;
import com.garrino.module.common.model.Message;
import com.garrino.module.main.view.MainFragment;
import com.garrino.module.main.view.MainTabActivity;
import com.garrino.module.message.view.MessageCategoryListActivity;
import com.garrino.xiaosi.R;

import org.junit.Test;

public class MessageRulesTest extends Messages {
    @Test
    public void messageCentreNeedsLoginAndEachRowOpensTheScreenItsModuleNames() {
        MainTabActivity main = launch();
        tab(main, R.id.tab1, MainFragment.class);
        click(main, R.id.goMessageBtn);
        // A guest tapping the message button is sent to LoginActivity.
        assertEquals("LoginActivity", started(main));

        loginAsNewUser();
        long me = UserSession.getUser().id;
        String[] modules = {"PageUserDetail", "PageUserAdviserList", "PageUserFinanceList", "PageUserFinanceDetail", "PageAdviserDetail",
                "PageAdviserUserList", "PageOrderUserDetail", "PageOrderAdviserDetail", "PageQuestionCustomAdviserDetail"};
        // Seeds nine messages, one per module. Modules ending in List get an empty module id, and
        // the rest get "5".
        for (String module : modules) message(me, 1, module, module, module.endsWith("List") ? "" : "5");
        ListView centre = messageCentre(main);
        tapRow(centre, rowOf(centre, "系统消息"));
        MessageCategoryListActivity system = next((android.app.Activity) centre.getContext(), MessageCategoryListActivity.class);
        ListView list = (ListView) system.findViewById(R.id.messageList);
        waitFor("system messages", () -> list.getCount() == 11);
        StringBuilder routes = new StringBuilder();
        // Reads ten rows: the nine seeded messages, newest first, followed by a 欢迎加入 message.
        for (int i = 0; i < 10; i++) {
            View row = list.getAdapter().getView(i, null, list);
            row.findViewById(R.id.moreDetailText).performClick();
            Intent to = shadowOf(system).getNextStartedActivity();
            // Each line has the row's first field, '>', the started activity's short name, its
            // extra_order_type and its extra_show_self_answer. For example, the line is
            // "PageOrderUserDetail>OrderDetailActivity1false", or "-" after '>' when nothing
            // started.
            routes.append(texts(row).split("\\|")[0]).append('>').append(to == null ? "-" : to.getComponent().getShortClassName().replaceAll(".*\\.", "")
                    + to.getIntExtra("extra_order_type", 0) + to.getBooleanExtra("extra_show_self_answer", false)).append('\n');
        }
        // The lines run in reverse of the modules array. The two order modules reach the same
        // screen and differ only in extra_order_type, 1 or 2.
        assertEquals("PageQuestionCustomAdviserDetail>QuestionDetailActivity0true\nPageOrderAdviserDetail>OrderDetailActivity2false\n"
                + "PageOrderUserDetail>OrderDetailActivity1false\nPageAdviserUserList>CustomerListTabActivity0false\n"
                + "PageAdviserDetail>GarrinoShowActivity0false\nPageUserFinanceDetail>TradeDetailActivity0false\n"
                + "PageUserFinanceList>TradeRecordTabActivity0false\nPageUserAdviserList>AdviserListTabActivity0false\n"
                + "PageUserDetail>AccountShowActivity0false\n欢迎加入>-\n", routes.toString());
    }

    @Test
    public void unreadChatMessagesShowOnTheHomeBadgeAndTheConversationRow() {
        loginAsNewUser();
        MainTabActivity main = launch();
        tab(main, R.id.tab1, MainFragment.class);
        assertEquals(View.GONE, main.findViewById(R.id.newMsgTag).getVisibility());
        // Addresses the message to the logged-in user's IM id and sets a fresh user's IM id as the
        // sender. Both callbacks ignore their result.
        EMMessage hello = EMMessage.createTxtSendMessage("在吗", UserSession.getUser().extend.imUid);
        hello.setFrom(server.addUser(newMobile(), "abc123").imUid);
        EMChatManager.getInstance().sendMessage(hello, new EMCallBack() {
            public void onSuccess() {
            }

            public void onError(int code, String error) {
            }
        });
        // settle() lets delivery run before the badge is checked.
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.newMsgTag).getVisibility());

        ListView centre = messageCentre(main);
        // Opening the message centre hides the home badge, but the conversation row keeps its tag
        // with a count of 1.
        assertEquals(View.GONE, main.findViewById(R.id.newMsgTag).getVisibility());
        int talk = rowOf(centre, "会话消息");
        assertTrue(unreadTag(centre, talk));
        assertEquals(1, ((Message) centre.getAdapter().getItem(talk)).count);
    }
}
