/*
 * Shows journal issue covers as fixed-size cells in a horizontal gallery. Each cell holds a cover
 * image, a coloured year-and-issue line and a total count. Cell width is a third of the screen
 * less two 3dp gaps, and cell height comes from a dimension resource read once per class load.
 * buildHolder forces every inflated cell to that size, and bindHolder then fills it from the
 * Journal at the position.
 */
package com.garrino.module.main.core;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrino.app.base.util.ImageUtils;
import com.garrino.app.util.DisplayUtil;
import com.garrino.app.util.StringUtils;
import com.garrino.module.common.core.BaseRecyclerAdapter;
import com.garrino.module.common.model.Journal;
import com.garrino.xiaosi.R;

public class WeeklyJournalAdapter extends BaseRecyclerAdapter {
    /**
     * Shared by all instances and set in the static block below from the weekly_selector_height
     * dimension.
     */
    public final static float selectorHeight;

    static {
        float height = DisplayUtil.getDimension2(R.dimen.weekly_selector_height);
        selectorHeight = height;
    }

    public WeeklyJournalAdapter(Context context) {
        super(context);
    }

    /**
     * Instance field initializers run after super(context) returns, so the inherited context is
     * available to the dpToPx call below.
     */
    private int screenWidth = DisplayUtil.getScreenWidth();
    /**
     * With a 1080 px screen and 3dp converting to 9 px, the width is (1080 - 18) / 3 = 354 px.
     */
    private int itemWidth = (screenWidth - (int) DisplayUtil.dpToPx(3.0F, context) * 2) / 3; // Width of the images view
    private int itemHeight = (int) selectorHeight;

    public WeeklyHolder buildHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_journal_list_header_weekly, viewGroup, false);
        // Overrides the layout's own size so every cell matches the computed width and height.
        view.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));
        return new WeeklyHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return buildHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindHolder((WeeklyHolder) viewHolder, position);
    }

    public void bindHolder(WeeklyHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        Journal data = (Journal) getItem(position);
        // Any exception while loading the cover, including a null image object, is printed, and
        // the remaining fields are still bound.
        try {
            ImageUtils.displayUrl(data.image.url, holder.coverImage, R.drawable.bg_default_large);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Year and issue number fill the two placeholders, each wrapped in a coloured font tag
        // that Html.fromHtml turns into a coloured span.
        String periodical = String.format("<font color='#FD8127'>%1$s</font> \u5e74 \u7b2c <font color='#FD8127'>%2$s</font> \u671f", data.year, data.no);
        holder.periodicalText.setText(Html.fromHtml(periodical));
        holder.periodicalNumberText.setText(StringUtils.nullToEmpty("" + data.total));
    }

    static class WeeklyHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        TextView periodicalNumberText;
        TextView periodicalText;

        public WeeklyHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.coverImage);
            periodicalNumberText = (TextView) itemView.findViewById(R.id.periodicalNumber);
            periodicalText = (TextView) itemView.findViewById(R.id.periodicalText);
        }
    }
}
