/*
 * Shows a list of HotProfession entries as text rows, each with a small icon on its left.
 * onCreateViewHolder inflates item_customize_category and wraps it in a CategoryViewHolder that
 * keeps the title TextView. onBindViewHolder casts the holder back and hands it to bindCategory,
 * which sets the name and finds the icon by building a drawable resource name from the item's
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
 * 自定义分类Adapter
 */
public class CustomizeCategoryAdapter extends BaseRecyclerAdapter<HotProfession, RecyclerView.ViewHolder> {
    public CustomizeCategoryAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCategory((CategoryViewHolder) holder, position);
    }

    public CategoryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_customize_category, parent, false);
        return new CategoryViewHolder(view);
    }

    public void bindCategory(CategoryViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        HotProfession item = (HotProfession) getItem(position);
        holder.titleText.setText(StringUtils.nullToEmpty(item.categoryName));

        // 动态加载icon
        int id = context.getResources().getIdentifier("category_small_" + item.category, "drawable", context.getPackageName());
        // getIdentifier returns 0 when no drawable of that name exists in the app package; for
        // example, a category of 7 looks up category_small_7, and a null category looks up
        // category_small_null.
        if (id != 0) {
            Drawable drawable = context.getResources().getDrawable(id);
            // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
            // set to the drawable's minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.titleText.setCompoundDrawables(drawable, null, null, null);
        } else {
            // Holders are reused, so an icon left from an earlier row must be cleared when this
            // category has none.
            holder.titleText.setCompoundDrawables(null, null, null, null);
        }
    }

    // viewholder比baseadapter多一层封装，可直接对viewholder操作，而不需要重新findviewById
    static class CategoryViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;

        public CategoryViewHolder(View view) {
            super(view);

            titleText = (TextView) view.findViewById(R.id.titleText);
        }

    }
}
