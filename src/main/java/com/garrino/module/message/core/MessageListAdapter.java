/*
 * Binds message summaries to rows with title, content, time, an avatar chosen by message type and
 * a new-message tag. The tag shows only when unread is above 0, so 3 shows it and 0 hides it. A
 * null item resets every view, with empty texts, a hidden tag and the system icon as avatar, so a
 * holder bound earlier keeps nothing from its old row.
 */
package com.garrino.module.message.core;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrino.app.base.util.ImageUtils;
import com.garrino.app.util.StringUtils;
import com.garrino.module.common.core.CommonHolderAdapter;
import com.garrino.module.common.model.Message;
import com.garrino.xiaosi.R;

public class MessageListAdapter extends CommonHolderAdapter<Message, MessageListAdapter.MessageViewHolder> {
    public MessageListAdapter(Context context) {
        super(context);
    }

    @Override
    public MessageViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_user_message_list, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        Message item = getItem(position);
        if (item != null) {
            holder.contentView.setText(StringUtils.nullToEmpty(item.content));
            holder.timeView.setText(StringUtils.nullToEmpty(item.time));
            holder.titleView.setText(StringUtils.nullToEmpty(item.title));
            // The avatar resource comes from Message.getAvatarResId for the message type, with the
            // system message icon passed as the last argument.
            ImageUtils.displayResourceCropped(Message.getAvatarResId(item.type), holder.avatarView, R.drawable.ic_message_system);
            if (item.unread > 0) {
                holder.newMsgTagView.setVisibility(View.VISIBLE);
            } else {
                holder.newMsgTagView.setVisibility(View.GONE);
            }
        } else {
            holder.titleView.setText("");
            holder.contentView.setText("");
            holder.timeView.setText("");
            holder.newMsgTagView.setVisibility(View.GONE);
            // Uses the system icon for both image arguments, since there is no type to choose an
            // avatar from.
            ImageUtils.displayResourceCropped(R.drawable.ic_message_system, holder.avatarView, R.drawable.ic_message_system);
        }
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView newMsgTagView;
        ImageView vipTagView;
        TextView titleView;
        TextView timeView;
        TextView contentView;

        /**
         * Finds all row views once per holder, so each bind only changes their content.
         */
        public MessageViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.avatar);
            newMsgTagView = (TextView) itemView.findViewById(R.id.newMsgTag);
            vipTagView = (ImageView) itemView.findViewById(R.id.vipTag);
            titleView = (TextView) itemView.findViewById(R.id.titleText);
            timeView = (TextView) itemView.findViewById(R.id.timeText);
            contentView = (TextView) itemView.findViewById(R.id.contentText);
        }
    }
}
