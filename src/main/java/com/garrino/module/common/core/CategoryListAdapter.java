/*
 * Shows each parent category as a collapsible row whose children appear as radio-style buttons in
 * a grid. The children are fetched from the wheel data source at the second or third level. A
 * single selection is kept across all rows by hand: the checked button and its row live in adapter
 * fields, and checking a button unchecks the previous one. showMap remembers expanded rows by
 * category code, so a recycled view rebuilds its state on every bind.
 */
package com.garrino.module.common.core;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v7.widget.GridLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garrino.module.common.model.WheelItem;
import com.garrino.module.more.core.WheelDataSources;
import com.garrino.xiaosi.R;

import java.util.HashMap;
import java.util.List;

public class CategoryListAdapter extends CommonAdapter<WheelItem> {

    private WheelDataSources.WheelDataSource wheelDataSource;
    /**
     * The row whose option was checked last, set together with selectButton in the check listener.
     */
    private WheelItem selectedParent;
    /**
     * The checked option button, whose tag holds the chosen WheelItem; null means nothing is
     * selected.
     */
    private RadioButton selectButton;
    /**
     * Maps category code to an expanded flag, and a missing code counts as collapsed.
     */
    private HashMap<Integer, Boolean> showMap;
    private boolean mShowAllChoice;
    /**
     * A value of 3 queries third-level children and any other value queries second-level ones; it
     * also sets how far option labels are cut.
     */
    private int mHierarchy;
    private final ListView mListView;

    /**
     * @param context
     * @param wheelDataSource
     * @param hierarchy       层级2或3
     * @param showAllChoice   增加全部选项
     * @param listView
     */
    public CategoryListAdapter(Context context, WheelDataSources.WheelDataSource wheelDataSource, int hierarchy, boolean showAllChoice, ListView listView) {
        super(context);
        this.wheelDataSource = wheelDataSource;
        mHierarchy = hierarchy;
        mShowAllChoice = showAllChoice;
        showMap = new HashMap<Integer, Boolean>();
        mListView = listView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        WheelItem item = getItem(position);
        CategoryViewHolder holder = null;
        // A new view gets a holder stored in its tag, while a reused view's holder is rebound to
        // the new item.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_category_list, parent, false);
            holder = new CategoryViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }
        holder.bind(position, item);

        return convertView;
    }

    public void clearSelection() {
        // Only the reference is dropped. Buttons on screen stay checked until their row binds
        // again, when addOption unchecks them.
        if (selectButton != null) {
            selectButton = null;
        }
    }

    public void clearHidden() {
        showMap = new HashMap<Integer, Boolean>();
    }

    /**
     * Marks one code expanded, which takes effect at that row's next bind.
     */
    public void addShowItem(int code) {
        if (showMap == null) {
            showMap = new HashMap<Integer, Boolean>();
        }
        showMap.put(code, true);
    }

    public void addShowItems(List<WheelItem> list) {
        if (showMap == null) {
            showMap = new HashMap<Integer, Boolean>();
        }
        for (WheelItem it : list) {
            showMap.put(it.code, true);
        }
    }

    public String getSelectedCode() {
        String val = null;
        if (selectButton != null) {
            WheelItem item = (WheelItem) selectButton.getTag();
            // The "all" option carries the parent's own code, so a match means the whole parent
            // was chosen. For example, parent 12 with child 5 gives "12-5", and the all option
            // gives "12".
            if (item.code == selectedParent.code) {
                val = selectedParent.code + "";
            } else {
                val = selectedParent.code + "-" + item.code;
            }
        }
        return val;
    }

    public String getSelectedName() {
        String name = null;
        if (selectButton != null) {
            WheelItem item = (WheelItem) selectButton.getTag();
            if (item.code == selectedParent.code) {
                name = selectedParent.name;
            } else {
                name = selectedParent.name + "-" + item.name;
            }
        }
        return name;
    }

    /**
     * Holds one row's views and the parent item it last bound; its options are rebuilt from
     * scratch on each bind.
     */
    public class CategoryViewHolder {

        TextView titleView;
        GridLayout gridLayout;
        ImageView arrowView;
        WheelItem item;
        ViewGroup labelLayout;

        public CategoryViewHolder(View root) {
            titleView = (TextView) root.findViewById(R.id.categorySecondText);
            gridLayout = (GridLayout) root.findViewById(R.id.categoryGrid);
            arrowView = (ImageView) root.findViewById(R.id.hideImage);
            labelLayout = (ViewGroup) root.findViewById(R.id.labelLayout);
        }

        public void bind(int position, WheelItem wheelItem) {

            this.item = wheelItem;
            titleView.setText(wheelItem.name);
            // Old options are removed first because a recycled row may still hold buttons from
            // another category.
            gridLayout.removeAllViews();
            List<WheelItem> items;
            if (mHierarchy == 3) {
                items = wheelDataSource.queryThird(wheelItem.code);
            } else {
                items = wheelDataSource.querySecond(wheelItem.code);
            }
            int p = 0;
            if (mShowAllChoice) {
                // The all option reuses the parent code and takes grid slot 0, so the children
                // start at slot 1.
                addOption(p, new WheelItem(this.item.code, "全部"));
                p = 1;
            }
            if (items != null && items.size() > 0) {

                gridLayout.setVisibility(View.VISIBLE);
                arrowView.setEnabled(true);
                for (int i = 0; i < items.size(); i++) {

                    addOption(p, items.get(i));
                    p++;
                }

            } else {

                gridLayout.setVisibility(View.GONE);
                arrowView.setEnabled(false);
            }

            // The expanded state from showMap sets the grid's final visibility, overriding the
            // visibility chosen above.
            Boolean shown = showMap.get(this.item.code);
            shown = shown == null ? false : shown;
            if (!shown) {
                gridLayout.setVisibility(View.GONE);
                arrowView.setImageResource(R.drawable.ic_arrow_up);
            } else {
                gridLayout.setVisibility(View.VISIBLE);
                arrowView.setImageResource(R.drawable.ic_arrow_down);
            }

            labelLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Toggles in place without notifying the adapter, and showMap keeps the state
                    // for later binds.
                    toggleOptions(position);
                }
            });
        }

        private void addOption(int position, WheelItem item) {
            RadioButton radioButton = new RadioButton(mContext);
            if (mHierarchy == 3) {
                // Labels longer than 3 characters at level 3, or 6 otherwise, are cut and given
                // "...". For example, a 7-character name at level 2 keeps its first 6.
                radioButton.setText(item.name.length() <= 3 ? item.name : item.name.substring(0, 3) + "...");
            } else
                radioButton.setText(item.name.length() <= 6 ? item.name : item.name.substring(0, 6) + "...");
            radioButton.setTag(item);

            radioButton.setTextSize(14);
            radioButton.setTextColor(mContext.getResources().getColorStateList(R.color.text_check_blue));

            radioButton.setGravity(Gravity.CENTER);
            // A transparent button drawable hides the radio circle, so only the text and the
            // background drawable show.
            radioButton.setButtonDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.transparent)));

            radioButton.setBackgroundResource(R.drawable.btn_blue_check_button);


            float scale = mContext.getResources().getDisplayMetrics().density;

            // Converts dp to px with rounding: at density 2.0 the padding is 8*2+0.5=16.5, cast to
            // 16, and the margins become 10 and 14.
            int padding = (int) (8 * scale + 0.5f);
            radioButton.setPadding(0, padding, 0, padding);
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            int margin = (int) (5 * scale + 0.5f);
            int margin1 = (int) (7 * scale + 0.5f);
            layoutParams.setMargins(margin, margin1, margin, margin1);
            // Options fill the columns in order with equal weight; for example, with 3 columns
            // option 4 goes to column 1.
            layoutParams.columnSpec = GridLayout.spec(position % gridLayout.getColumnCount(), 1f);
            radioButton.setLayoutParams(layoutParams);
            gridLayout.addView(radioButton);
            // The check state is set before the listener is attached, so restoring an earlier
            // selection does not rerun the selection logic. A restored match takes over
            // selectButton because the old button was removed with the previous grid.
            radioButton.setChecked(false);
            if (selectButton != null) {
                WheelItem selectedItem = (WheelItem) selectButton.getTag();
                if (selectedItem != null && selectedItem.code == item.code) {
                    radioButton.setChecked(true);
                    selectButton = radioButton;
                }
            }
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Buttons in different grids share no RadioGroup, so the previous choice
                        // is unchecked here by hand.
                        if (selectButton != null && selectButton != buttonView) {
                            selectButton.setChecked(false);
                        }
                        selectButton = (RadioButton) buttonView;
                        selectedParent = CategoryViewHolder.this.item;
                    }
                }
            });
        }

        private void toggleOptions(final int position) {

            Boolean showAreas = showMap.get(item.code);
            showAreas = showAreas == null ? false : showAreas;
            showAreas = !showAreas;
            showMap.put(item.code, showAreas);
            if (!showAreas) {
                gridLayout.setVisibility(View.GONE);
                arrowView.setImageResource(R.drawable.ic_arrow_up);
            } else {
                gridLayout.setVisibility(View.VISIBLE);
                arrowView.setImageResource(R.drawable.ic_arrow_down);
                // The scroll is posted so it runs after the current click handling, once the grid
                // is visible.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListView.smoothScrollToPosition(position);
                    }
                });
            }
        }
    }
}
