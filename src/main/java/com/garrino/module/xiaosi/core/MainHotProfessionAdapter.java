/*
 * Fills a RecyclerView with HotProfession entries shown as titles with an icon above them,
 * followed by one extra "自定义" entry at the end. getItemCount adds that entry to the data count and
 * caps the total at six. bindItem treats the last position as the fixed entry and every other
 * position as a data item. Icons for data items are found by resource name, built from the item's
 * category.
 */
package com.garrino.module.xiaosi.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrino.app.util.StringUtils;
import com.garrino.module.common.core.BaseRecyclerAdapter;
import com.garrino.module.common.model.HotProfession;
import com.garrino.xiaosi.R;

/**
 * 小四页面热门话题分类Adapter
 */
public class MainHotProfessionAdapter extends BaseRecyclerAdapter<HotProfession, RecyclerView.ViewHolder> {
    public MainHotProfessionAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((HotProfessionViewHolder) holder, position);
    }

    public HotProfessionViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_hot_profession, parent, false);
        return new HotProfessionViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // One row more than the data, for the trailing custom entry, capped at six. For example, 3
        // items give 4 rows, and 10 items give 6 rows, so only the first five items show and
        // position 5 is the custom entry. An empty list still gives the single custom row.
        int lineCount = super.getItemCount() + 1;
        if (lineCount > 6) {
            return 6;
        }

        return lineCount;
    }

    /**
     * 设置recyclerview数据
     * @param holder
     * @param position
     */
    public void bindItem(HotProfessionViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The last position always belongs to the custom entry, so getItem is not called for it;
        // with 10 items that is position 5, even though item 5 exists.
        if (position == getItemCount() - 1) {
            holder.titleText.setText("自定义");
            Drawable drawable = context.getResources().getDrawable(R.drawable.ic_search_more);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.titleText.setCompoundDrawables(null, drawable, null, null);
        } else {
            // Only positions below getItemCount() - 1 reach this branch, and each lies inside the
            // data because the count is at most the data size plus one.
            HotProfession item = (HotProfession) getItem(position);
            holder.titleText.setText(StringUtils.nullToEmpty(item.categoryName));

            // 动态加载icon
            int id = context.getResources().getIdentifier("category_" + item.category, "drawable", context.getPackageName());
            // A zero id means no drawable named category_<category> exists; for example, category
            // 7 looks up category_7.
            if (id != 0) {
                Drawable drawable = context.getResources().getDrawable(id);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.titleText.setCompoundDrawables(null, drawable, null, null);
            } else {
                // Cleared because a reused holder may still carry a data icon or the custom
                // entry's icon.
                holder.titleText.setCompoundDrawables(null, null, null, null);
            }
        }
    }

    // viewholder比baseadapter多一层封装，可直接对viewholder操作，而不需要重新findviewById
    static class HotProfessionViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;

        public HotProfessionViewHolder(View view) {
            super(view);

            titleText = (TextView) view.findViewById(R.id.titleText);
        }

    }
}
