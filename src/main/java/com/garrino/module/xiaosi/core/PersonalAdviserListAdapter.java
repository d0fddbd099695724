package com.garrino.module.xiaosi.core;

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
import com.garrino.app.util.ColorHelper;
import com.garrino.app.util.StringUtils;
import com.garrino.app.util.ToastUtil;
import com.garrino.module.common.core.CommonHolderAdapter;
import com.garrino.module.common.model.Adviser;
import com.garrino.module.common.model.UserAdviser;
import com.garrino.module.message.easeim.EaseImHelper;
import com.garrino.xiaosi.R;

/**
 * 私人讯达
 *
 */
public class PersonalAdviserListAdapter extends CommonHolderAdapter<UserAdviser, PersonalAdviserListAdapter.PersonalAdviserViewHolder> {
    public PersonalAdviserListAdapter(Context context) {
        super(context);
    }

    @Override
    public PersonalAdviserViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_personal_adviser_list, parent, false);
        return new PersonalAdviserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PersonalAdviserViewHolder holder, int position) {
        final UserAdviser userAdviser = getItem(position);
        if (userAdviser.user != null) {
            ImageUtils.displayUrl(userAdviser.user.avatar, holder.avatarImage, R.drawable.bg_avatar_default);
            holder.userNameView.setText(StringUtils.nullToEmpty(userAdviser.user.uname));
            holder.garrinoNameView.setText(StringUtils.nullToEmpty(userAdviser.user.adviser.name));
            StringBuilder sb = new StringBuilder();
            for (Adviser.Domain domain : userAdviser.user.adviser.domains) {
                // categoryName is appended without a null guard, so a null name appends the text
                // "null", giving " null".
                sb.append(" ").append(domain.categoryName);
            }
            holder.categoryView.setText(sb.toString());
            holder.categoryView.setVisibility(TextUtils.isEmpty(sb.toString()) ? View.GONE : View.VISIBLE);
            holder.vipTagImage.setVisibility(View.VISIBLE);
            if (userAdviser.user.vip)
                holder.vipTagImage.setImageResource(R.drawable.ic_vip_tag);
            else
                holder.vipTagImage.setImageResource(R.drawable.ic_vip_tag_disable);
        } else {
            holder.avatarImage.setImageResource(R.drawable.bg_avatar_default);
            holder.userNameView.setText("");
            holder.garrinoNameView.setText("");
            holder.categoryView.setText("");
            holder.categoryView.setVisibility(View.GONE);
            holder.vipTagImage.setVisibility(View.GONE);
        }

        // A null status is written back to the item as -1, so the unboxing below cannot fail. Any
        // value other than 2 or 9 shows "未知".
        if (userAdviser.status == null) {
            userAdviser.status = -1;
        }

        if (userAdviser.status.intValue() == 9) {
            holder.stateView.setText("服务已过期");
            holder.stateView.setTextColor(ColorHelper.getColor(R.color.red));
        } else {
            // At status 2 the first field present wins: end date, then remaining count, then
            // remaining minutes. For example, validNumber 3 shows "剩余咨询 3 次" with the 3 in red.
            if (userAdviser.status.intValue() == 2) {
                if (!TextUtils.isEmpty(userAdviser.validTimeEnd)) {
                    holder.stateView.setText(String.format("到期时间 %s", userAdviser.validTimeEnd));
                    holder.stateView.setTextColor(ColorHelper.getColor(R.color.text_main_gray));
                } else if (userAdviser.validNumber != null) {
                    String text = String.format("剩余咨询 <font color='#FF0000'>%1$s</font> 次", userAdviser.validNumber);
                    holder.stateView.setText(Html.fromHtml(text));
                    holder.stateView.setTextColor(ColorHelper.getColor(R.color.text_main_gray));
                } else if (userAdviser.validMinute != null) {
                    String text = String.format("剩余通话 <font color='#FF0000'>%1$s</font> 分钟", userAdviser.validMinute);
                    holder.stateView.setText(Html.fromHtml(text));
                    holder.stateView.setTextColor(ColorHelper.getColor(R.color.text_main_gray));
                } else {
                    holder.stateView.setText("未知");
                    holder.stateView.setTextColor(ColorHelper.getColor(R.color.text_main_gray));
                }
            } else {
                holder.stateView.setText("未知");
                holder.stateView.setTextColor(ColorHelper.getColor(R.color.text_main_gray));
            }
        }

        //根据类型设置显示
        if (userAdviser.validMinute != null) {
            // This branch is taken whenever validMinute is set, so the row gets the call action
            // even if the status line shows an end date or count. Status 9 greys the action
            // instead.
            if (userAdviser.status.intValue() == 9) {
                //电话
                holder.actionButton.setImageResource(R.drawable.ic_call_gray);
                holder.actionLayout.setClickable(false);
            } else {
                holder.actionButton.setImageResource(R.drawable.ic_call_green);
                holder.actionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // imUid is read at click time and shows a toast when empty. There is no
                        // try here, so user.extend must be non-null.
                        String imUid = userAdviser.user.extend.imUid;
                        if (!TextUtils.isEmpty(imUid)) {
                            EaseImHelper.startVoiceCall(mContext, imUid, userAdviser.user.id);
                        } else {
                            ToastUtil.show("数据异常");
                        }
                    }
                });
            }
            // INVISIBLE rather than GONE keeps the badge's space in the layout.
            holder.newMsgCountView.setVisibility(View.INVISIBLE);
            holder.newMsgCountView.setText("");
        } else {
            final TextView newMsgView = holder.newMsgCountView;
            if (userAdviser.status.intValue() == 9) {
                //聊天
                holder.actionButton.setImageResource(R.drawable.ic_chat_grey);
                holder.actionLayout.setClickable(false);
            } else {
                holder.actionButton.setImageResource(R.drawable.ic_chat_green);
                holder.actionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            String imUid = userAdviser.user.extend.imUid;
                            // The badge is hidden and the conversation marked read before the chat
                            // opens.
                            newMsgView.setVisibility(View.INVISIBLE);
                            EaseImHelper.markConversationRead(userAdviser.user.extend.imUid);
                            EaseImHelper.openChat(mContext, imUid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            try {
                // Any failure, such as a null user or extend, hides the badge. A count of zero or
                // less hides it too.
                int newCount = EaseImHelper.getUnreadCount(userAdviser.user.extend.imUid);
                holder.newMsgCountView.setText(newCount + "");
                holder.newMsgCountView.setVisibility(newCount <= 0 ? View.INVISIBLE : View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                holder.newMsgCountView.setVisibility(View.INVISIBLE);
                holder.newMsgCountView.setText("");
            }
        }
    }

    static class PersonalAdviserViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarImage, vipTagImage;
        TextView userNameView, stateView, categoryView, garrinoNameView;
        ImageView actionButton;
        View actionLayout;
        TextView newMsgCountView;

        public PersonalAdviserViewHolder(View itemView) {
            super(itemView);
            avatarImage = (ImageView) itemView.findViewById(R.id.avatar);
            vipTagImage = (ImageView) itemView.findViewById(R.id.vipTag);
            userNameView = (TextView) itemView.findViewById(R.id.userNameText);
            stateView = (TextView) itemView.findViewById(R.id.stateText);
            categoryView = (TextView) itemView.findViewById(R.id.categoryText);
            garrinoNameView = (TextView) itemView.findViewById(R.id.garrinoNameText);
            actionButton = (ImageView) itemView.findViewById(R.id.actionBtn);
            actionLayout = itemView.findViewById(R.id.actionLayout);
            newMsgCountView = (TextView) itemView.findViewById(R.id.newMsgCount);
        }
    }
}
