package com.garrino.module.garrino.core;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrino.app.util.ColorHelper;
import com.garrino.app.util.StringUtils;
import com.garrino.app.util.ToastUtil;
import com.garrino.app.base.util.ImageUtils;
import com.garrino.module.common.core.CommonHolderAdapter;
import com.garrino.module.common.model.UserAdviser;
import com.garrino.module.message.easeim.EaseImHelper;
import com.garrino.xiaosi.R;

/**
 * One row per customer: user info, service state, an action button (voice call or chat) and an
 * unread badge.
 */
public class PersonalCustomerListAdapter
        extends CommonHolderAdapter<UserAdviser, PersonalCustomerListAdapter.PersonalCustomerViewHolder>{

    public PersonalCustomerListAdapter(Context context) {
        super(context);
    }

    @Override
    public PersonalCustomerViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_personal_customer_list, parent, false);
        return new PersonalCustomerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PersonalCustomerViewHolder holder, int position) {
        final UserAdviser adviser = getItem(position);
        if (adviser != null && adviser.user != null) {
            ImageUtils.displayUrl(adviser.user.avatar, holder.avatarView, R.drawable.bg_avatar_default);
            holder.userNameView.setText(StringUtils.nullToEmpty(adviser.user.uname));
            holder.vipTagView.setVisibility(View.VISIBLE);
            if (adviser.user.vip){
                holder.vipTagView.setImageResource(R.drawable.ic_vip_tag);
            }else{
                holder.vipTagView.setImageResource(R.drawable.ic_vip_tag_disable);
            }
        }else{
            holder.avatarView.setImageResource(R.drawable.bg_avatar_default);
            holder.userNameView.setText("");
            holder.vipTagView.setVisibility(View.GONE);
        }

        // A null status becomes -1, so the Integer comparisons below do not unbox null. -1 is
        // shown as "unknown".
        if (adviser != null && adviser.status == null){
            adviser.status = -1;
        }

        // 9 means expired and 2 means active. For an active service, the end time wins over the
        // remaining count, and the count wins over remaining minutes.
        if(adviser.status == 9){
            holder.stateView.setText("服务已过期");
            holder.stateView.setTextColor(ColorHelper.getColor(R.color.red));
        }else if(adviser.status == 2){
            String tips = "";
            if(!TextUtils.isEmpty(adviser.validTimeEnd)){
                holder.stateView.setText(String.format("到期时间 %s", adviser.validTimeEnd));
                holder.stateView.setTextColor(ColorHelper.getColor(R.color.text_main_gray));
            } else if(adviser.validNumber != null){
                // The count is shown in red through Html.fromHtml. For example, validNumber 3
                // shows the 3 in red inside the remaining-consultations text.
                tips = "剩余咨询 <font color='#FF0000'>%1$s</font> 次";
                holder.stateView.setText(Html.fromHtml(String.format(tips, adviser.validNumber)));
                holder.stateView.setTextColor(ColorHelper.getColor(R.color.text_main_gray));
            }else if(adviser.validMinute != null){
                tips = "剩余通话 <font color='#FF0000'>%1$s</font> 分钟";
                holder.stateView.setText(Html.fromHtml(String.format(tips, adviser.validMinute)));
                holder.stateView.setTextColor(ColorHelper.getColor(R.color.text_main_gray));
            } else {
                holder.stateView.setText("未知");
                holder.stateView.setTextColor(ColorHelper.getColor(R.color.text_main_gray));
            }
        }else{
            holder.stateView.setText("未知");
            holder.stateView.setTextColor(ColorHelper.getColor(R.color.text_main_gray));
        }

        // If validMinute is set, the row is call-based: a phone action and no unread badge.
        // Otherwise it gets a chat action and a badge.
        if(adviser.validMinute != null){
            if (adviser.status == 9) {
                holder.actionIconView.setImageResource(R.drawable.ic_call_gray);
                // Setting a listener in the other branch makes the view clickable again, so a
                // recycled row is re-enabled on a later bind.
                holder.actionLayout.setClickable(false);
            } else {
                holder.actionIconView.setImageResource(R.drawable.ic_call_green);
                holder.actionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String imUid = adviser.user.extend.imUid;
                        if(!TextUtils.isEmpty(imUid)){
                            EaseImHelper.startVoiceCall(mContext, imUid, adviser.user.id);
                        }else{
                            ToastUtil.show("数据异常");
                        }
                    }
                });
            }

            holder.newMsgCountView.setVisibility(View.INVISIBLE);
            holder.newMsgCountView.setText("");
        }else{
            // Captured for the click handler, so the badge can be hidden when the chat opens.
            final TextView countView = holder.newMsgCountView;
            if (adviser.status == 9) {
                holder.actionIconView.setImageResource(R.drawable.ic_chat_grey);
                holder.actionLayout.setClickable(false);
            } else {
                holder.actionIconView.setImageResource(R.drawable.ic_chat_green);
                holder.actionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            String imUid = adviser.user.extend.imUid;

                            // The badge is hidden and the conversation marked read before the chat
                            // opens, so no stale count shows on return.
                            countView.setVisibility(View.INVISIBLE);
                            EaseImHelper.markConversationRead(adviser.user.extend.imUid);
                            // A count-based service opens with openChatAt. All others use a plain
                            // chat.
                            if(adviser.validNumber != null){
                                EaseImHelper.openChatAt(mContext, imUid, adviser.user.id);
                            }else{
                                EaseImHelper.openChat(mContext, imUid);
                            }
                            EaseImHelper.reportUserVisit(adviser.user.id);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // A null user or extend lands in the catch, which hides the badge.
            try {
                int newMsgCount = EaseImHelper.getUnreadCount(adviser.user.extend.imUid);
                holder.newMsgCountView.setText(newMsgCount + "");
                holder.newMsgCountView.setVisibility(newMsgCount > 0 ? View.VISIBLE : View.INVISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                holder.newMsgCountView.setVisibility(View.INVISIBLE);
                holder.newMsgCountView.setText("");
            }
        }
    }

    static class PersonalCustomerViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarView;
        ImageView vipTagView;
        TextView userNameView;
        TextView stateView;
        ImageView actionIconView;
        View actionLayout;
        TextView newMsgCountView;

        public PersonalCustomerViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.avatar);
            vipTagView = (ImageView) itemView.findViewById(R.id.vipTag);
            userNameView = (TextView) itemView.findViewById(R.id.userNameText);
            stateView = (TextView) itemView.findViewById(R.id.stateText);
            actionIconView = (ImageView) itemView.findViewById(R.id.actionBtn);
            actionLayout = itemView.findViewById(R.id.actionLayout);
            newMsgCountView = (TextView) itemView.findViewById(R.id.newMsgCount);
        }

    }
}
