/*
 * Lists favorited customers as rows with an avatar, a name and a VIP tag. Each holder inflates its
 * row and looks up the three views once. On bind, the UserAdviser at that position either fills
 * the row from its user or, when the entry or its user is null, resets the row to a blank default.
 */
package com.garrino.module.garrino.core;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrino.app.util.StringUtils;
import com.garrino.app.base.util.ImageUtils;
import com.garrino.module.common.core.CommonHolderAdapter;
import com.garrino.module.common.model.UserAdviser;
import com.garrino.xiaosi.R;

public class FavoriteCustomerListAdapter
        extends CommonHolderAdapter<UserAdviser, FavoriteCustomerListAdapter.FavoriteCustomerViewHolder>{

    public FavoriteCustomerListAdapter(Context context) {
        super(context);
    }

    @Override
    public FavoriteCustomerViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_favorite_customer_list, parent, false);
        return new FavoriteCustomerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FavoriteCustomerViewHolder holder, int position) {
        UserAdviser item = getItem(position);
        // Holders are reused between rows, so both branches set every view; otherwise a recycled
        // row could keep the previous customer's avatar, name or tag.
        if (item != null && item.user != null) {
            ImageUtils.displayUrl(item.user.avatar, holder.avatarView, R.drawable.bg_avatar_default);
            holder.userNameView.setText(StringUtils.nullToEmpty(item.user.uname));
            // Made visible again because the empty branch hides it. In this branch the tag always
            // shows, and the vip flag only chooses the enabled or disabled image.
            holder.vipTagView.setVisibility(View.VISIBLE);
            if (item.user.vip){
                holder.vipTagView.setImageResource(R.drawable.ic_vip_tag);
            }else{
                holder.vipTagView.setImageResource(R.drawable.ic_vip_tag_disable);
            }
        }else{
            holder.avatarView.setImageResource(R.drawable.bg_avatar_default);
            holder.userNameView.setText("");
            holder.vipTagView.setVisibility(View.GONE);
        }

    }

    static class FavoriteCustomerViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarView;
        ImageView vipTagView;
        TextView userNameView;

        public FavoriteCustomerViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.avatar);
            vipTagView = (ImageView) itemView.findViewById(R.id.vipTag);
            userNameView = (TextView) itemView.findViewById(R.id.userNameText);
        }

    }
}
