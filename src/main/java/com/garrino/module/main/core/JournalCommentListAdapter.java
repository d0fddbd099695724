/*
 * RecyclerView adapter, built on CommonHolderAdapter, for a list of comments. Each row shows the
 * author's avatar, VIP tag, name, the optional reply target, the time, the content and a praise
 * count. Tapping the avatar or the author name opens the author's profile, and tapping the reply
 * name opens the reply target's. A user with no adviser opens AccountShowActivity, and one with an
 * adviser opens GarrinoShowActivity. Praise taps go to an optional listener with the row position.
 * A null item resets the row and removes its click handlers.
 */
package com.garrino.module.main.core;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrino.app.base.util.ImageUtils;
import com.garrino.app.util.MessageTimeUtil;
import com.garrino.app.util.StringUtils;
import com.garrino.module.common.core.CommonHolderAdapter;
import com.garrino.module.common.model.Discuss;
import com.garrino.module.more.view.AccountShowActivity;
import com.garrino.module.more.view.GarrinoShowActivity;
import com.garrino.xiaosi.R;

public class JournalCommentListAdapter extends CommonHolderAdapter<Discuss, JournalCommentListAdapter.CommentViewHolder> {
    /**
     * Optional. While it is null, praise taps do nothing.
     */
    OnPraiseClickListener mOnPraiseClickListener;

    public JournalCommentListAdapter(Context context) {
        super(context);
    }

    @Override
    public CommentViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View v = inflater.inflate(R.layout.item_journal_comment_list, parent, false);
        return new CommentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, final int position) {
        final Discuss discuss = getItem(position);
        // A non-null comment is expected to carry a non-null user, which is dereferenced
        // throughout this branch.
        if (discuss != null) {
            ImageUtils.displayUrl(discuss.user.avatar, holder.avatarImage, R.drawable.bg_avatar_default);
            if (discuss.user.vip) {
                holder.vipTagImage.setImageResource(R.drawable.ic_vip_tag);
            } else {
                holder.vipTagImage.setImageResource(R.drawable.ic_vip_tag_disable);
            }
            // Without a reply target, the row shows the plain author name and an empty reply
            // label. With one, the author name is followed by a grey reply word as HTML. The name
            // is HTML-encoded first, so characters such as < or & in it show as text rather than
            // markup.
            if (discuss.replyUser == null) {
                holder.nameText.setText(StringUtils.nullToEmpty(discuss.user.uname));
                holder.replyUserNameText.setText("");
            } else {
                String nameText = String.format("%1$s <font color='#A6A6A6'>回复</font> ", 
                        TextUtils.htmlEncode(StringUtils.nullToEmpty(discuss.user.uname)));
                holder.nameText.setText(Html.fromHtml(nameText));
                holder.replyUserNameText.setText(StringUtils.nullToEmpty(discuss.replyUser.uname));
            }
            holder.timeText.setText(MessageTimeUtil.formatMessageTime(discuss.time));
            holder.contentText.setText(StringUtils
                    .nullToEmpty(discuss.content));
            // The number is turned into a string by concatenation, since setText with an int would
            // treat it as a resource id.
            holder.praiseCountText.setText(discuss.approveNum + "");
            holder.avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Any exception while choosing or starting the profile screen is printed,
                        // and the tap then does nothing more.
                        if (discuss.user.adviser == null) {
                            AccountShowActivity.start(mContext, discuss.user.id);
                        } else {
                            GarrinoShowActivity.start(mContext, discuss.user.id);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            holder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (discuss.user.adviser == null) {
                            AccountShowActivity.start(mContext, discuss.user.id);
                        } else {
                            GarrinoShowActivity.start(mContext, discuss.user.id);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Uses replyUser rather than user. If replyUser is null, the dereference throws, the
            // catch prints it, and no screen opens.
            holder.replyUserNameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (discuss.replyUser.adviser == null) {
                            AccountShowActivity.start(mContext, discuss.replyUser.id);
                        } else {
                            GarrinoShowActivity.start(mContext, discuss.replyUser.id);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Reports the position captured when this row was bound.
            holder.praiseCountText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnPraiseClickListener != null){
                        mOnPraiseClickListener.onPraiseClick(v, position);
                    }
                }
            });
        } else {
            // Every text is cleared and every listener removed, so a recycled row keeps no
            // handlers from the comment it showed before.
            holder.vipTagImage.setImageResource(R.drawable.ic_vip_tag_disable);
            holder.nameText.setText("");
            holder.replyUserNameText.setText("");
            holder.avatarImage.setOnClickListener(null);
            holder.nameText.setOnClickListener(null);
            holder.replyUserNameText.setOnClickListener(null);
            holder.praiseCountText.setOnClickListener(null);
            holder.timeText.setText("");
            holder.contentText.setText("");
            holder.praiseCountText.setText("0");
        }
    }

    /**
     * Looks the row's views up once, so binding does not search the layout again.
     */
    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarImage;
        ImageView vipTagImage;
        TextView nameText;
        TextView replyUserNameText;
        TextView timeText;
        TextView contentText;
        TextView praiseCountText;

        public CommentViewHolder(View view) {
            super(view);
            avatarImage = (ImageView) view.findViewById(R.id.avatar);
            vipTagImage = (ImageView) view.findViewById(R.id.vipTag);
            nameText = (TextView) view.findViewById(R.id.nameText);
            replyUserNameText = (TextView) view.findViewById(R.id.replyUserNameText);
            timeText = (TextView) view.findViewById(R.id.timeText);
            praiseCountText = (TextView) view.findViewById(R.id.praiseCount);
            contentText = (TextView) view.findViewById(R.id.contentText);
        }
    }
    
    public void setOnPraiseClickListener(OnPraiseClickListener onPraiseClickListener) {
        mOnPraiseClickListener = onPraiseClickListener;
    }

    /**
     * Receives the tapped praise view and the row position.
     */
    public interface OnPraiseClickListener {
        void onPraiseClick(View v, int position);
    }
}
