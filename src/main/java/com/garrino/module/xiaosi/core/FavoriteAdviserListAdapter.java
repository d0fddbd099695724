/*
 * Binds candidate advisers to RecyclerView rows: onCreateViewHolder inflates the item layout into
 * a FavoriteAdviserViewHolder, and onBindViewHolder fills the avatar, user name, adviser name,
 * category line and VIP tag from the item's user. When that user is null, the row is cleared and
 * the optional views are hidden.
 */
package com.garrino.module.xiaosi.core;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrino.app.base.util.ImageUtils;
import com.garrino.app.util.StringUtils;
import com.garrino.module.common.core.CommonHolderAdapter;
import com.garrino.module.common.model.Adviser;
import com.garrino.module.common.model.FavoriteAdviser;
import com.garrino.xiaosi.R;

/**
 * 侯选的讯达
 */
public class FavoriteAdviserListAdapter extends CommonHolderAdapter<FavoriteAdviser, FavoriteAdviserListAdapter.FavoriteAdviserViewHolder> {
    public FavoriteAdviserListAdapter(Context context) {
        super(context);
    }

    @Override
    public FavoriteAdviserViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_favorite_adviser_list, parent, false);
        return new FavoriteAdviserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FavoriteAdviserViewHolder holder, int position) {
        final FavoriteAdviser item = getItem(position);
        // Every view is set in both branches so a recycled row never keeps another adviser's data.
        if (item.user != null) {
            ImageUtils.displayUrl(item.user.avatar, holder.avatarImage, R.drawable.bg_avatar_default);
            holder.userNameView.setText(StringUtils.nullToEmpty(item.user.uname));
            holder.garrinoNameView.setText(StringUtils.nullToEmpty(item.user.adviser.name));
            // Each domain name is prefixed with a space, so names A and B give " A B"; an empty
            // list gives an empty string and hides the view, while a single null name still gives
            // " " and keeps it visible.
            StringBuilder sb = new StringBuilder();
            for (Adviser.Domain domain : item.user.adviser.domains) {
                sb.append(" ").append(StringUtils.nullToEmpty(domain.categoryName));
            }
            holder.categoryView.setText(sb.toString());
            holder.categoryView.setVisibility(TextUtils.isEmpty(sb.toString()) ? View.GONE : View.VISIBLE);
            // The tag always shows for a known user; the vip flag only chooses between the active
            // and disabled image.
            holder.vipTagImage.setVisibility(View.VISIBLE);
            if (item.user.vip)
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
    }

    /**
     * Looks up the row's views once when the holder is created, so binding reuses them.
     */
    static class FavoriteAdviserViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarImage, vipTagImage;
        TextView userNameView, categoryView, garrinoNameView;

        public FavoriteAdviserViewHolder(View itemView) {
            super(itemView);
            avatarImage = (ImageView) itemView.findViewById(R.id.avatar);
            vipTagImage = (ImageView) itemView.findViewById(R.id.vipTag);
            userNameView = (TextView) itemView.findViewById(R.id.userNameText);
            categoryView = (TextView) itemView.findViewById(R.id.categoryText);
            garrinoNameView = (TextView) itemView.findViewById(R.id.garrinoNameText);
        }
    }
}
