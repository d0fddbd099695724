// Stand-in for the EaseUI conversation list: the logged-in user's conversations (peer, last message, unread count).
package com.easemob.easeui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.controller.EaseUI;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.utils.EaseUserUtils;
import com.garrino.xiaosi.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EaseConversationList extends ListView {
    private final List<EMConversation> mConversations = new ArrayList<EMConversation>();
    private final ConversationAdapter mAdapter = new ConversationAdapter();
    private OnClickAvatarListener mAvatarListener;

    public EaseConversationList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(mAdapter);
    }

    public void setOnClickAvatarListener(OnClickAvatarListener listener) {
        mAvatarListener = listener;
    }

    /** Reloads the conversations that have messages, latest first. */
    public void refresh() {
        mConversations.clear();
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
            if (conversation.getMsgCount() > 0) {
                mConversations.add(conversation);
            }
        }
        Collections.sort(mConversations, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
            }
        });
        mAdapter.notifyDataSetChanged();
    }

    public EMConversation getItem(int position) {
        return mConversations.get(position);
    }

    public interface OnClickAvatarListener {
        void onClick(View view, int position, String userId);
    }

    private class ConversationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mConversations.size();
        }

        @Override
        public EMConversation getItem(int position) {
            return mConversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.ease_row_conversation, parent, false);
            }
            final String userId = getItem(position).getUserName();
            final ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
            final TextView name = (TextView) convertView.findViewById(R.id.name);
            TextView unread = (TextView) convertView.findViewById(R.id.unread_msg_number);
            EMMessage last = getItem(position).getLastMessage();
            int unreadCount = getItem(position).getUnreadMsgCount();
            ((TextView) convertView.findViewById(R.id.message)).setText(last.getText());
            unread.setText(String.valueOf(unreadCount));
            unread.setVisibility(unreadCount > 0 ? VISIBLE : GONE);
            name.setText(userId);
            name.setTag(userId);
            // No picture is loaded, whereas the real list shows the user's avatar image; here the
            // view only gets the user's tag.
            avatar.setTag(null);
            avatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAvatarListener != null) {
                        mAvatarListener.onClick(v, position, userId);
                    }
                }
            });
            EaseUserUtils.getUserInfo(userId, new EaseUI.UserCallback() {
                @Override
                public void onFinish(EaseUser user) {
                    if (!userId.equals(name.getTag())) {
                        return;
                    }
                    if (!TextUtils.isEmpty(user.getNick())) {
                        name.setText(user.getNick());
                    }
                    avatar.setTag(user.getTag());
                }
            });
            return convertView;
        }
    }
}
