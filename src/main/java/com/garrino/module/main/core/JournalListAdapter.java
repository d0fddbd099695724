/*
 * ListView adapter for journal entries. It reuses recycled rows by keeping a JournalViewHolder in
 * each row view's tag. bind chooses the row image and builds the category line. It then shows
 * either a status label or the praise and view counts. Finally it colors the row by whether the
 * journal was viewed. When the item is not yet marked viewed, bind checks the local journal cache
 * through JournalCacheDao and stores the answer in item.isViewed.
 */
package com.garrino.module.main.core;

import android.text.TextUtils;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrino.app.base.util.ImageUtils;
import com.garrino.app.database.JournalCacheDao;
import com.garrino.app.util.StringUtils;
import com.garrino.module.common.core.CommonAdapter;
import com.garrino.module.common.model.Journal;
import com.garrino.module.common.model.JournalCacheData;
import com.garrino.xiaosi.R;

import hirondelle.date4j.DateTime;

import java.sql.SQLException;

public class JournalListAdapter extends CommonAdapter<Journal> {
    public JournalListAdapter(Context activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Journal journal = getItem(position);
        JournalViewHolder holder;
        // A new row is inflated and given a holder in its tag. A recycled row reuses the holder
        // found in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_journal_list, parent, false);
            holder = new JournalViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (JournalViewHolder) convertView.getTag();
        }
        holder.bind(position, journal);
        return convertView;
    }

    /**
     * An inner class, so the holder can use the adapter's mContext for colors and drawables.
     */
    public class JournalViewHolder {
        ImageView journalImage;
        TextView titleText;
        TextView contentText;
        TextView categoryTimeText;
        TextView goodNumberText;
        TextView viewNumberText;
        TextView stateText;
        ViewGroup goodNumberLayout;

        Journal journal;

        public JournalViewHolder(View view) {
            journalImage = (ImageView) view.findViewById(R.id.journalImage);
            titleText = (TextView) view.findViewById(R.id.journalTitleText);
            contentText = (TextView) view.findViewById(R.id.journalContentText);
            categoryTimeText = (TextView) view.findViewById(R.id.categoryTimeText);
            goodNumberText = (TextView) view.findViewById(R.id.goodNumberText);
            viewNumberText = (TextView) view.findViewById(R.id.viewNumberText);
            stateText = (TextView) view.findViewById(R.id.stateText);
            goodNumberLayout = (ViewGroup) view.findViewById(R.id.goodNumberLayout);
        }

        public void bind(int position, Journal item) {
            this.journal = item;

            // Image order: the journal's image url, then the author's avatar, then the default
            // drawable.
            if (item.image != null && item.image.url != null) {
                ImageUtils
                        .displayUrlCropped(item.image.url, journalImage, R.drawable.bg_default_large);
            } else if (item.user != null && item.user.avatar != null) {
                ImageUtils.displayUrlCropped(item.user.avatar, journalImage,
                        R.drawable.bg_default_large);
            } else {
                ImageUtils
                        .displayResourceCropped(R.drawable.bg_default_large, journalImage,
                                R.drawable.bg_default_large);
            }
            titleText.setText(item.title);
            contentText
                    .setText(item.summary);
            // A non-zero issue number shows the total and the category name. For example, total 12
            // and category "X" give "第12期 • X".
            if (item.no != 0) {
                categoryTimeText.setText(String.format("第%s期 • %s",
                        item.total, item.categoryName));
            } else if (!TextUtils.isEmpty(item.time)) {
                String cls = item.categoryName + " • "
                        + new DateTime(item.time).format("MM月DD日");
                categoryTimeText.setText(cls);
            } else {
                categoryTimeText.setText(item.categoryName);
            }
            // Status 1, 4 or 5 hides the counts and shows the text from Journal.getStateText
            // instead. Any other status shows the praise and view counts.
            if (item.status == 1 || item.status == 4 || item.status == 5) {
                goodNumberLayout.setVisibility(View.GONE);
                stateText.setVisibility(View.VISIBLE);
                stateText.setText(Journal.getStateText(item.status));
            } else {
                goodNumberLayout.setVisibility(View.VISIBLE);
                stateText.setVisibility(View.GONE);
                goodNumberText.setText(item.approveNumber + "");
                viewNumberText.setText(item.viewNumber + "");
            }

            // Once an item is marked viewed it is not looked up again. An unviewed item is checked
            // against the cache on every bind.
            if (item.isViewed) {
                updateViewedColors(item.isViewed);
            } else {
                JournalCacheData journalCacheData = null;
                try {
                    journalCacheData = JournalCacheDao.findById(item.id);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                if (journalCacheData == null) {
                    item.isViewed = false;
                } else {
                    item.isViewed = true;
                }
                updateViewedColors(item.isViewed);
            }
        }

        /**
         * Viewed rows use the minor black text and the "_n" icons, while unviewed rows use the
         * checked blue and the "_c" icons. In both cases the icons are set as the left drawables
         * of the two count texts.
         */
        private void updateViewedColors(boolean isViewed) {
            Drawable leftDrawable;
            Drawable viewDrawable;
            if (isViewed) {
                categoryTimeText.setTextColor(mContext.getResources().getColor(R.color.text_minor_black));
                goodNumberText.setTextColor(mContext.getResources().getColor(R.color.text_minor_black));
                viewNumberText.setTextColor(mContext.getResources().getColor(R.color.text_minor_black));
                leftDrawable = mContext.getResources().getDrawable(R.drawable.ic_good_medium_n);
                viewDrawable = mContext.getResources().getDrawable(R.drawable.ic_view_big_n);
            } else {
                categoryTimeText.setTextColor(mContext.getResources().getColor(R.color.bg_checked_blue));
                goodNumberText.setTextColor(mContext.getResources().getColor(R.color.bg_checked_blue));
                viewNumberText.setTextColor(mContext.getResources().getColor(R.color.bg_checked_blue));
                leftDrawable = mContext.getResources().getDrawable(R.drawable.ic_good_medium_c);
                viewDrawable = mContext.getResources().getDrawable(R.drawable.ic_view_big_c);
            }
            goodNumberText.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
            viewNumberText.setCompoundDrawablesWithIntrinsicBounds(viewDrawable, null, null, null);
        }

    }
}
