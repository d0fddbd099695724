/*
 * Fills a RecyclerView list of User search results using the item_favorite_adviser_list row
 * layout. onCreateViewHolder receives an inflater and builds a UserViewHolder that holds the row's
 * child views. onBindViewHolder writes the avatar, user name, adviser name, signature and VIP tag.
 * When the item at that position is null, it blanks the whole row instead.
 */
package com.garrino.module.xiaosi.core;

import android.text.TextUtils;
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
import com.garrino.module.common.model.User;
import com.garrino.xiaosi.R;

/**
 * 搜索列表Adapter
 */
public class SearchResultListAdapter extends CommonHolderAdapter<User, SearchResultListAdapter.UserViewHolder> {

    public SearchResultListAdapter(Context context) {
        super(context);
    }

    @Override
    public UserViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_favorite_adviser_list, parent, false);
        UserViewHolder viewHolder = new UserViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(UserViewHolder viewHolder, int position) {
        User item = getItem(position);
        // A null item still gets a row, but with the default avatar, empty texts and the VIP tag
        // hidden, so nothing from a reused holder is left behind.
        if(item != null) {
            ImageUtils.displayUrl(item.avatar, viewHolder.avatarImage, R.drawable.bg_avatar_default);
            viewHolder.userNameText.setText(StringUtils.nullToEmpty(item.uname));
            // The adviser name is cleared rather than left alone when there is no adviser, because
            // the holder may still show another user's text.
            if (item.adviser != null) {
                viewHolder.garrinoNameText.setText(StringUtils.nullToEmpty(item.adviser.name));
            } else {
                viewHolder.garrinoNameText.setText("");
            }
            // TextUtils.isEmpty is true for both a null and an empty signature, and either case
            // hides the line.
            if (TextUtils.isEmpty(item.signature)) {
                viewHolder.categoryText.setText("");
                viewHolder.categoryText.setVisibility(View.GONE);
            } else {
                viewHolder.categoryText.setText(item.signature);
                viewHolder.categoryText.setVisibility(View.VISIBLE);
            }

            // Visibility is set back to VISIBLE because the null-item branch hides the tag, and
            // this holder may have passed through that branch. The image then shows either the
            // enabled or the disabled VIP icon.
            viewHolder.vipTagImage.setVisibility(View.VISIBLE);
            if (item.vip) {
                viewHolder.vipTagImage.setImageResource(R.drawable.ic_vip_tag);
            } else {
                viewHolder.vipTagImage.setImageResource(R.drawable.ic_vip_tag_disable);
            }
        } else {
            viewHolder.avatarImage.setImageResource(R.drawable.bg_avatar_default);
            viewHolder.userNameText.setText("");
            viewHolder.garrinoNameText.setText("");
            viewHolder.categoryText.setText("");
            viewHolder.categoryText.setVisibility(View.GONE);
            viewHolder.vipTagImage.setVisibility(View.GONE);
        }
    }

    static class UserViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarImage;
        ImageView vipTagImage;
        TextView userNameText;
        TextView garrinoNameText;
        TextView categoryText;

        /**
         * Looks up each child view once when the holder is built, so each bind only sets values.
         */
        public UserViewHolder(View view) {
            super(view);
            avatarImage = (ImageView) view.findViewById(R.id.avatar);
            vipTagImage = (ImageView) view.findViewById(R.id.vipTag);
            userNameText = (TextView) view.findViewById(R.id.userNameText);
            categoryText = (TextView) view.findViewById(R.id.categoryText);
            garrinoNameText = (TextView) view.findViewById(R.id.garrinoNameText);
        }
    }
}
