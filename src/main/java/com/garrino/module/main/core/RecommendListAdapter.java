/*
 * RecyclerView adapter, built on CommonHolderAdapter, listing recommended users. Each row shows
 * the avatar, adviser name, signature, up to three domain category names and the area name. A null
 * user, or one with no adviser data, gets a placeholder row. Tapping a row with a user opens
 * GarrinoShowActivity for that user's id.
 */
package com.garrino.module.main.core;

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
import com.garrino.module.more.view.GarrinoShowActivity;
import com.garrino.xiaosi.R;

public class RecommendListAdapter extends CommonHolderAdapter<User, RecommendListAdapter.RecommendViewHolder> {

    public RecommendListAdapter(Context activity) {
        super(activity);
    }

    @Override
    public RecommendViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View v = inflater.inflate(R.layout.item_recommend_list, parent, false);
        return new RecommendViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecommendViewHolder holder, final int position) {
        final User item = getItem(position);
        // The placeholder row uses the default avatar and the fallback signature text, and clears
        // the other fields.
        if (item == null || item.adviser == null) {
            holder.avatarImage.setImageResource(R.drawable.bg_avatar_default);
            holder.userNameText.setText("");
            holder.summaryText.setText("暂无迅答签名");
            holder.categoryText.setText("");
            holder.localeText.setText("");
        } else {
            ImageUtils.displayUrl(item.avatar, holder.avatarImage, R.drawable.bg_default);
            holder.userNameText.setText(StringUtils.nullToEmpty(item.adviser.name));
            // A null or empty signature shows the same fallback text as the placeholder row.
            if (TextUtils.isEmpty(item.signature)) {
                holder.summaryText.setText("暂无迅答签名");
            } else {
                holder.summaryText.setText(item.signature);
            }
            // Takes at most the first three domains and joins their names with " • ". For example,
            // A, B, C and D give "A • B • C • ", which the substring trims to "A • B • C". With no
            // domains the string is empty, so lastIndexOf returns -1 and substring throws. The
            // catch prints it and the category text stays empty.
            int count = item.adviser.domains.size() > 3 ? 3 : item.adviser.domains.size();
            String category = "";
            for (int i = 0; i < count; i++) {
                category += item.adviser.domains.get(i).categoryName + " • ";
            }
            try {
                category = category.substring(0, category.lastIndexOf(" • "));
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.categoryText.setText(category);
            holder.localeText.setText(item.adviser.areaName);
        }
        // The click opens the item bound to this row; a row without an item opens nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item == null) {
                    return;
                }
                GarrinoShowActivity.start(mContext, item.id);
            }
        });
    }

    /**
     * Views found once per row. vipTagImage is looked up here but not set during binding.
     */
    public static class RecommendViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarImage;
        ImageView vipTagImage;
        TextView userNameText;
        TextView summaryText;
        TextView localeText;
        TextView categoryText;

        public RecommendViewHolder(View view) {
            super(view);
            avatarImage = (ImageView) view.findViewById(R.id.avatar);
            vipTagImage = (ImageView) view.findViewById(R.id.vipTag);
            userNameText = (TextView) view.findViewById(R.id.userNameText);
            summaryText = (TextView) view.findViewById(R.id.summaryText);
            localeText = (TextView) view.findViewById(R.id.localeText);
            categoryText = (TextView) view.findViewById(R.id.categoryText);
        }
    }


}
