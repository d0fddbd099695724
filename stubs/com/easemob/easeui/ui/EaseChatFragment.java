// Stand-in for the EaseUI chat screen: the messages with one peer (IM id in argument "extra_im_id") and a text input.
package com.easemob.easeui.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessageListener;
import com.easemob.easeui.controller.EaseUI;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.utils.EaseUserUtils;
import com.easemob.easeui.widget.EaseTitleBar;
import com.garrino.xiaosi.R;

public class EaseChatFragment extends Fragment {
    protected String toChatUsername;
    protected EaseTitleBar titleBar;
    private ArrayAdapter<EMMessage> mAdapter;
    private final EMMessageListener mMessageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(EMMessage message) {
            if (message.getFrom().equals(toChatUsername)) {
                refresh();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the peer id is read, whereas the real fragment also reads a chat type argument for
        // group chats.
        toChatUsername = getArguments().getString("extra_im_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ease_fragment_chat, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        titleBar = (EaseTitleBar) view.findViewById(R.id.title_bar);
        titleBar.setTitle(toChatUsername);
        EaseUserUtils.getUserInfo(toChatUsername, new EaseUI.UserCallback() {
            @Override
            public void onFinish(EaseUser user) {
                if (!TextUtils.isEmpty(user.getNick())) {
                    titleBar.setTitle(user.getNick());
                }
            }
        });
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Messages are plain text rows aligned by sender, without the bubbles, avatars and times
        // the real EaseUI chat list shows.
        mAdapter = new ArrayAdapter<EMMessage>(getActivity(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView text = convertView == null ? new TextView(getContext()) : (TextView) convertView;
                EMMessage message = getItem(position);
                boolean mine = !message.getFrom().equals(toChatUsername);
                text.setPadding(24, 16, 24, 16);
                text.setGravity(mine ? Gravity.END : Gravity.START);
                text.setTextColor(mine ? Color.rgb(0x1E, 0x88, 0xE5) : Color.BLACK);
                text.setText(message.getText());
                return text;
            }
        };
        ((ListView) view.findViewById(R.id.message_list)).setAdapter(mAdapter);
        final EditText input = (EditText) view.findViewById(R.id.message_input);
        view.findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = input.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    input.setText("");
                    sendTextMessage(content);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
        EMChatManager.getInstance().addMessageListener(mMessageListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        EMChatManager.getInstance().removeMessageListener(mMessageListener);
    }

    protected void sendTextMessage(String content) {
        EMChatManager.getInstance().sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername), new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {
                Toast.makeText(getActivity(), "发送失败：" + error, Toast.LENGTH_SHORT).show();
            }
        });
        refresh();
    }

    /** Shows the conversation and marks it read. */
    private void refresh() {
        EMConversation conversation = EMChatManager.getInstance().getConversation(toChatUsername);
        conversation.markAllMessagesAsRead();
        mAdapter.clear();
        mAdapter.addAll(conversation.getAllMessages());
    }
}
