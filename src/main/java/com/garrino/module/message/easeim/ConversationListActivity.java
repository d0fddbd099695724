/*
 * Shows the EaseUI conversation list in a ConversationListFragment and routes its taps. A row
 * opens ChatActivity for that conversation's user name, and an avatar opens GarrinoShowActivity
 * for the User stored as the avatar view's tag. onCreate sets the layout, and initView builds the
 * fragment, attaches both listeners and adds the fragment to the container.
 */
package com.garrino.module.message.easeim;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.easemob.chat.EMConversation;
import com.easemob.easeui.ui.EaseConversationListFragment;
import com.easemob.easeui.widget.EaseConversationList;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.module.common.model.User;
import com.garrino.module.more.view.GarrinoShowActivity;
import com.garrino.xiaosi.R;

public class ConversationListActivity extends BaseActivity {
    private ConversationListFragment mListFragment;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ConversationListActivity.class));
    }

    @Override
    protected void initView() {
        mListFragment = new ConversationListFragment();
        // Only the conversation id is passed, so the chat opens without a user id and therefore
        // without its end button.
        mListFragment.setConversationListItemClickListener(new EaseConversationListFragment.EaseConversationListItemClickListener() {
            @Override
            public void onListItemClicked(EMConversation conversation) {
                ChatActivity.start(ConversationListActivity.this, conversation.getUserName());
            }
        });
        mListFragment.setClickAvatarListener(new EaseConversationList.OnClickAvatarListener() {
            @Override
            public void onClick(View view, int position, String userId) {
                // The tag check skips avatars whose view carries no User, so no profile opens for
                // them.
                if (view.getTag() instanceof User) {
                    User user = (User) view.getTag();
                    GarrinoShowActivity.start(ConversationListActivity.this, user.id.longValue());
                }
            }
        });
        FragmentManager fragmentManager = getSupportFragmentManager();
        // commit() schedules the transaction rather than running it at once, and R.id.container
        // must be in the content view when the transaction executes.
        fragmentManager.beginTransaction()
                .add(R.id.container, mListFragment)
                .commit();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_list);
    }
}
