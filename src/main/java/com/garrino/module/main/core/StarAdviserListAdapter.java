/*
 * Binds a ranked list of users to rows showing a rank badge, avatar, name, specialty categories, a
 * VIP tag and three adviser counters. onCreateViewHolder inflates a single row layout, and
 * AdviserViewHolder caches its child views once. onBindViewHolder then fills those views from the
 * User at each position. Because holders are reused, each branch of the bind sets every view it
 * touches. A user with no adviser data falls back to a default avatar, hidden category and VIP
 * views, and zero counts.
 */
package com.garrino.module.main.core;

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
import com.garrino.module.common.model.User;
import com.garrino.xiaosi.R;

public class StarAdviserListAdapter extends CommonHolderAdapter<User, StarAdviserListAdapter.AdviserViewHolder> {

    public StarAdviserListAdapter(Context context) {
        super(context);
    }

    @Override
    public AdviserViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_star_adviser_list, parent, false);
        AdviserViewHolder holder = new AdviserViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(AdviserViewHolder holder, int position) {
        User user = getItem(position);

        // The top three ranks show a medal background instead of a number
        if (position < 3) {
            // Text is cleared so that a rank number left over from a recycled row does not sit on
            // top of the medal.
            holder.levelText.setText("");
            switch (position) {
                case 0:
                    holder.levelText.setBackgroundResource(R.drawable.ic_level_fisrt);
                    break;
                case 1:
                    holder.levelText.setBackgroundResource(R.drawable.ic_level_second);
                    break;
                case 2:
                    holder.levelText.setBackgroundResource(R.drawable.ic_level_third);
                    break;
            }
        } else {
            // Ranks are one-based, so position 3 shows "4"; the background is reset to white to
            // drop any medal left by a recycled holder.
            holder.levelText.setText(""+(position+1));
            holder.levelText.setBackgroundResource(R.drawable.white);
        }

        // A row needs both the user and its adviser record; a null in either one takes the reset
        // branch below.
        if (user != null && user.adviser != null) {
            ImageUtils.displayUrl(user.avatar, holder.avatarImage, R.drawable.bg_avatar_default);

            holder.userNameText.setText(StringUtils.nullToEmpty(user.uname));
            StringBuilder sb = new StringBuilder();
            // Each domain name gets a leading space, so domains named A and B give " A B"; a null
            // name still adds a lone space.
            for (Adviser.Domain item : user.adviser.domains) {
                sb.append(" ").append(StringUtils.nullToEmpty(item.categoryName));
            }
            holder.categoryText.setText(sb.toString());
            // The category line is hidden only when the joined string is empty, which happens only
            // when there are no domains; a single null-named domain yields " " and keeps the line
            // visible.
            holder.categoryText.setVisibility(TextUtils.isEmpty(sb.toString()) ? View.GONE : View.VISIBLE);
            // Visibility is restored here because the fallback branch hides the tag, and this
            // holder may come from such a row.
            holder.vipTagImage.setVisibility(View.VISIBLE);
            if (user.vip) {
                holder.vipTagImage.setImageResource(R.drawable.ic_vip_tag);
            } else {
                holder.vipTagImage.setImageResource(R.drawable.ic_vip_tag_disable);
            }
            // Each counter is a fixed label prefix followed by the adviser's number.
            holder.adoptCountText.setText(StringUtils.nullToEmpty("\u91c7\u7eb3\uff1a" + user.adviser.adoptNum));
            holder.praiseCountText.setText(StringUtils.nullToEmpty("\u70b9\u8d5e\uff1a" + user.adviser.appraiseNum));
            holder.replyCountText.setText(StringUtils.nullToEmpty("\u56de\u7b54\uff1a" + user.adviser.answerNum));
        } else {
            holder.avatarImage.setImageResource(R.drawable.bg_avatar_default);
            holder.userNameText.setText("");
            holder.categoryText.setText("");
            holder.categoryText.setVisibility(View.GONE);
            holder.vipTagImage.setVisibility(View.GONE);
            // The same label prefixes are shown with 0, so a reused row never keeps another user's
            // numbers.
            holder.adoptCountText.setText(StringUtils.nullToEmpty("\u91c7\u7eb3\uff1a0"));
            holder.praiseCountText.setText(StringUtils.nullToEmpty("\u70b9\u8d5e\uff1a0"));
            holder.replyCountText.setText(StringUtils.nullToEmpty("\u56de\u7b54\uff1a0"));
        }
    }

    public static class AdviserViewHolder extends RecyclerView.ViewHolder {
        TextView levelText;
        ImageView avatarImage;
        ImageView vipTagImage;
        TextView userNameText;
        TextView categoryText;
        TextView adoptCountText;
        TextView praiseCountText;
        TextView replyCountText;

        /**
         * Looks each child view up by id once, so binding needs no repeated findViewById calls.
         */
        public AdviserViewHolder(View itemView) {
            super(itemView);
            levelText = (TextView) itemView.findViewById(R.id.levelText);
            avatarImage = (ImageView) itemView.findViewById(R.id.avatar);
            vipTagImage = (ImageView) itemView.findViewById(R.id.vipTag);
            userNameText = (TextView) itemView.findViewById(R.id.userNameText);
            categoryText = (TextView) itemView.findViewById(R.id.categoryText);
            adoptCountText = (TextView) itemView.findViewById(R.id.adoptCount);
            praiseCountText = (TextView) itemView.findViewById(R.id.praiseCount);
            replyCountText = (TextView) itemView.findViewById(R.id.replyCount);
        }
    }
}
