/*
 * Adapts a flat list of journal categories into a RecyclerView of header rows and checkable
 * category rows. getItemViewType and the holder constructor both key off the item's itemType: -1
 * means a header, and anything else means an ordinary row. This keeps the holder fields that get
 * filled in matched to the branch bindCategory takes. Toggling a row's checkbox writes the new
 * checkState into the shared model object and saves it to the database on a pool thread. A tap
 * anywhere on a row is passed to the inherited item click listener with the bound position.
 */
package com.garrino.module.main.core;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garrino.app.base.util.ThreadPoolManager;
import com.garrino.app.database.JournalCategoryDao;
import com.garrino.module.common.core.BaseRecyclerAdapter;
import com.garrino.module.common.model.JournalCategoryTag;
import com.garrino.xiaosi.R;

import java.sql.SQLException;

public class JournalCategoryAdapter extends BaseRecyclerAdapter {

    public JournalCategoryAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return buildHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        bindCategory((JournalCategoryHolder) viewHolder, position);
    }

    public void bindCategory(final JournalCategoryHolder holder, final int position) {
        final JournalCategoryTag.JournalCategory category = (JournalCategoryTag.JournalCategory) getItem(position);
        // Item type -1 marks a header row
        if (category.itemType == -1) {
            holder.labelText.setText(category.name);
        } else {
            holder.categoryNameText.setText(category.name);
            // The listener is cleared before setChecked because holders are recycled; otherwise
            // the listener left from the previous binding would fire on the new checked value and
            // overwrite another category's state.
            holder.categoryCheckBox.setOnCheckedChangeListener(null);
            // A checkState of 1 shows as checked, and -1 or any other value shows as unchecked.
            holder.categoryCheckBox.setChecked(category.checkState == 1);
            holder.categoryCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Updates the bound model object in place, mapping checked to 1 and unchecked
                    // to -1, before handing it to saveCategoryCheckState.
                    category.checkState = isChecked ? 1 : -1;
                    saveCategoryCheckState(category);
                }
            });
        }
        // Set for both row kinds; the position captured here is the one passed in at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    /**
     * Runs JournalCategoryDao.update off the calling thread through the shared ThreadPoolManager;
     * a SQLException is only printed, so the checkbox and the in-memory model keep the new state
     * even if the write fails.
     */
    private void saveCategoryCheckState(final JournalCategoryTag.JournalCategory category) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    JournalCategoryDao.update(category);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        };

        ThreadPoolManager.getInstance().execute(runnable);
    }

    public JournalCategoryHolder buildHolder(ViewGroup parent, int viewType) {
        View view;
        // A viewType of -1 inflates the header layout and 1 inflates the category row; any other
        // value gets a bare View, though getItemViewType only ever produces -1 or 1.
        switch (viewType) {
            case -1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_journal_category_header, parent, false);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_journal_category, parent, false);
                break;
            default:
                view = new View(context);
        }
        return new JournalCategoryHolder(view, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        JournalCategoryTag.JournalCategory category = (JournalCategoryTag.JournalCategory) getItem(position);
        // Every item whose itemType is not -1, such as 0 or 2, is treated as a category row of
        // type 1.
        int type = 1;
        if (category.itemType == -1) {
            type = -1;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    static class JournalCategoryHolder extends RecyclerView.ViewHolder {
        // Header holders
        TextView labelText;

        // ItemView holders
        TextView categoryNameText;
        CheckBox categoryCheckBox;

        /**
         * Only the fields for the given viewType are looked up and the other set stays null, so
         * binding must use the same -1 test to pick which fields to touch.
         */
        public JournalCategoryHolder(View itemView, int viewType) {
            super(itemView);

            if (viewType == -1) {
                labelText = (TextView) itemView.findViewById(R.id.labelName);
            } else {
                categoryNameText = (TextView) itemView.findViewById(R.id.categoryName);
                categoryCheckBox = (CheckBox) itemView.findViewById(R.id.categoryCheckBox);
            }
        }
    }
}
