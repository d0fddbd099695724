/*
 * Calls a personal adviser from the adviser list and hangs up, then has the IM client receive a
 * call from that adviser. A relation with 30 minutes is seeded so that the adviser's row shows
 * talk time left. The outgoing call screen shows the hang-up button and the waiting text, and
 * reads 结束 after hang-up. The incoming screen shows the answer layout, hides hang-up, and reads
 * 已断开 after the call is refused.
 */
package com.garrino.message;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.garrino.app.application.UserSession;
import com.garrino.module.main.view.MainTabActivity;
import com.garrino.module.message.easeim.VoiceCallActivity;
import com.garrino.module.xiaosi.view.AdviserListTabActivity;
import com.garrino.module.xiaosi.view.PersonalAdviserListFragment;
import com.garrino.module.xiaosi.view.XiaoSiMainFragment;
import com.garrino.xiaosi.R;

import org.junit.Test;

import stubserver.Store;

public class VoiceCallTest extends Messages {
    @Test
    public void personalAdviserCallRingsAndHangsUpAndAnIncomingCallOpensTheCallScreen() {
        Store.User adviser = starAdviser("周顾问");
        loginAsNewUser();
        Store.Relation bought = new Store.Relation();
        bought.userId = UserSession.getUser().id;
        bought.adviserId = adviser.id;
        // The 30 minutes appear in the row as 剩余通话 30 分钟.
        bought.minute = 30;
        seed(() -> server.store.relations.add(bought));
        MainTabActivity main = launch();
        tab(main, R.id.tab2, XiaoSiMainFragment.class);
        click(main, R.id.myAdviserLayout);
        AdviserListTabActivity advisers = next(main, AdviserListTabActivity.class);
        ListView list = (ListView) fragment(advisers, PersonalAdviserListFragment.class).getView().findViewById(R.id.listView);
        waitFor("personal advisers", () -> rows(list).contains("剩余通话 30 分钟"));
        // Tapping row 0's action layout starts the call screen.
        list.getAdapter().getView(0, null, list).findViewById(R.id.actionLayout).performClick();

        VoiceCallActivity call = next(advisers, VoiceCallActivity.class);
        assertEquals(View.VISIBLE, call.findViewById(R.id.hangup).getVisibility());
        waitFor("ringing", () -> text(call, R.id.msgState).equals("等待应答...") && text(call, R.id.userName).equals(adviser.uname));
        click(call, R.id.hangup);
        assertEquals("结束", text(call, R.id.msgState));
        // After hang-up, the call screen finishes itself.
        waitFor("closed", call::isFinishing);

        // The incoming call comes from the adviser's IM id. settle() lets it start a new call
        // screen.
        EMChatManager.getInstance().receiveVoiceCall(adviser.imUid);
        settle();
        VoiceCallActivity incoming = next(call, VoiceCallActivity.class);
        assertEquals("示例电话", text(incoming, R.id.msgState));
        assertEquals(View.VISIBLE, incoming.findViewById(R.id.inComingLayout).getVisibility());
        assertEquals(View.GONE, incoming.findViewById(R.id.hangup).getVisibility());
        click(incoming, R.id.refuse);
        assertEquals("已断开", text(incoming, R.id.msgState));
    }
}
