// Stand-in for the EaseUI conversation list screen: a title bar over the conversation list, refreshed on new messages.
package com.easemob.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessageListener;
import com.easemob.easeui.widget.EaseConversationList;
import com.garrino.xiaosi.R;

public class EaseConversationListFragment extends Fragment {
    protected EaseConversationList conversationListView;
    private EaseConversationListItemClickListener mItemClickListener;
    private EaseConversationList.OnClickAvatarListener mAvatarListener;
    private final EMMessageListener mMessageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(EMMessage message) {
            conversationListView.refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the list is shown, whereas the real screen also has a search box and a network
        // error bar above it.
        return inflater.inflate(R.layout.ease_fragment_conversation_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        conversationListView = (EaseConversationList) getView().findViewById(R.id.list);
        conversationListView.setOnClickAvatarListener(mAvatarListener);
        conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mItemClickListener != null) {
                    mItemClickListener.onListItemClicked(conversationListView.getItem(position));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        conversationListView.refresh();
        EMChatManager.getInstance().addMessageListener(mMessageListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        EMChatManager.getInstance().removeMessageListener(mMessageListener);
    }

    public void setConversationListItemClickListener(EaseConversationListItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setClickAvatarListener(EaseConversationList.OnClickAvatarListener listener) {
        mAvatarListener = listener;
    }

    public interface EaseConversationListItemClickListener {
        void onListItemClicked(EMConversation conversation);
    }
}
