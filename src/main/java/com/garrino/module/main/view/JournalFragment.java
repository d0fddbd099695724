/*
 * Hosts four journal list pages in a ViewPager and keeps them in step with a RadioGroup of tabs.
 * Checking a tab moves the pager, and selecting a page checks the radio button at the same child
 * index. The add button opens a filter popup for the checked tab: a week picker for the first tab
 * and a category checkbox grid for the others. Category choices are written through
 * JournalCategoryDao as they change, and on dismiss the child page whose tabIndex matches is
 * refreshed. A picked week is pushed straight to the tab 0 page, and activity results are passed
 * on to every child page.
 */
package com.garrino.module.main.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garrino.app.base.view.BaseFragment;
import com.garrino.app.database.JournalCategoryDao;
import com.garrino.app.widget.RightImageRadioButton;
import com.garrino.module.common.model.Journal;
import com.garrino.module.common.model.JournalCategoryTag;
import com.garrino.module.main.core.WeeklyJournalPopup;
import com.garrino.xiaosi.R;

import java.sql.SQLException;
import java.util.List;

public class JournalFragment extends BaseFragment implements
        ViewPager.OnPageChangeListener, View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {
    private static final String TAG = "JournalFragment";
    private ViewPager mTabPager;
    private RadioGroup tabs;
    private ImageView addButton;

    private TabPagerAdapter mAdapter;
    /**
     * Created on the first use of the weekly popup and then reused, so its item listener is
     * attached only once.
     */
    private WeeklyJournalPopup mWeeklySelectView;

    public JournalFragment() {
        // Required empty public constructor
    }

    public static JournalFragment newInstance() {
        JournalFragment fragment = new JournalFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_journal, container,
                false);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    private void initView(View view) {
        View back = view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(R.string.journal);
        mTabPager = (ViewPager) view.findViewById(R.id.mainViewPager);
        tabs = (RadioGroup) view.findViewById(R.id.tabs);
        addButton = (ImageView) view.findViewById(R.id.addButton);

        tabs.setOnCheckedChangeListener(this);
        addButton.setOnClickListener(this);
    }

    /**
     * Runs from onViewCreated, after initView has found mTabPager. The adapter uses the child
     * fragment manager, so the pages are nested in this fragment and can be listed again by the
     * popup and result code.
     */
    private void initData() {
        mAdapter = new TabPagerAdapter(getChildFragmentManager());
        mTabPager.setAdapter(mAdapter);
        mTabPager.addOnPageChangeListener(this);
    }

    /**
     * Page index here is the same as the tab index used by TabPagerAdapter, so 0 to 3 map to tab1
     * to tab4; the RadioGroup follows through onPageSelected.
     */
    public void switchToTab(int index) {
        mTabPager.setCurrentItem(index);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addButton:
                onAddButtonClick();
                break;
        }
    }

    /**
     * Picks the popup from whichever tab is checked; if none is checked the id matches no case and
     * nothing opens. The cast needs the checked child to be a RightImageRadioButton, which becomes
     * the popup anchor.
     */
    private void onAddButtonClick() {
        int buttonId = tabs.getCheckedRadioButtonId();
        RightImageRadioButton button = (RightImageRadioButton) tabs.findViewById(buttonId);
        switch (buttonId) {
            case R.id.tab1:
                showWeeklySelectView(button);
                break;
            case R.id.tab2:
                showCategorySelectView(button, JournalListFragment.TAB_SX);
                break;
            case R.id.tab3:
                showCategorySelectView(button, JournalListFragment.TAB_SXJ);
                break;
            case R.id.tab4:
                showCategorySelectView(button, JournalListFragment.TAB_XSZZ);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps tab id to page index, tab1 to 0 through tab4 to 3. When this call comes from
        // onPageSelected, the pager is only asked for the page it already shows.
        switch (checkedId) {
            case R.id.tab1:
                mTabPager.setCurrentItem(0);
                break;
            case R.id.tab2:
                mTabPager.setCurrentItem(1);
                break;
            case R.id.tab3:
                mTabPager.setCurrentItem(2);
                break;
            case R.id.tab4:
                mTabPager.setCurrentItem(3);
                break;
        }
    }

    /**
     * Builds a fresh popup on each call with a checkbox for every child category of the tab's
     * parent id. The anchor's view tag is a dirty flag shared between the checkbox listeners and
     * the dismiss listener. Type 0 is the weekly tab, which has no categories here.
     */
    private void showCategorySelectView(final RightImageRadioButton anchor, final int type) {
        if (type == 0) {
            return;
        }
        final PopupWindow popup = new PopupWindow(getActivity());
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable plus focus lets the popup be dismissed by touching outside it or
        // pressing back, and that dismissal is what runs the refresh below.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setFocusable(true);
        LayoutInflater layoutInflater
                = (LayoutInflater) getActivity()
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.dialog_journal_category_select, null);
        popup.setContentView(popupView);
        popup.showAsDropDown(anchor);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The tag is true only if a checkbox changed since the last dismiss, and null
                // before any change, hence the null check. It is reset to false afterwards, so
                // dismissing again without changes does not reload.
                Boolean dirty = (Boolean) anchor.getTag();
                if (dirty != null && dirty) {
                    // Every non-null child page is cast to JournalListFragment. Only the one whose
                    // tabIndex equals this popup's type reloads, picking up its new category
                    // filter.
                    for (int i = 0; i < getChildFragmentManager().getFragments().size(); i++) {
                        JournalListFragment fragment = (JournalListFragment) getChildFragmentManager().getFragments().get(i);
                        if (fragment != null && fragment.tabIndex == type) {
                            fragment.refresh();
                        }
                    }
                    anchor.setTag(false);
                }
            }
        });
        GridLayout grid = (GridLayout) popupView.findViewById(R.id.categoryGrid);
        grid.removeAllViews();

        // These are the same parent ids JournalListFragment.requestData uses for these tabs, so
        // the check states saved here are the ones getJournal reads back. Any other type leaves
        // parentId at 0.
        int parentId = 0;
        if (type == JournalListFragment.TAB_SX) {
            parentId = 100;
        } else if (type == JournalListFragment.TAB_SXJ) {
            parentId = 200;
        } else if (type == JournalListFragment.TAB_XSZZ) {
            parentId = 300;
        }
        List<JournalCategoryTag.JournalCategory> categories = null;
        try {
            categories = JournalCategoryDao.getChildren(parentId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Returns with the popup already showing and the grid empty when the lookup fails or finds
        // no children.
        if (categories == null || categories.size() == 0) {
            return;
        }
        List<JournalCategoryTag.JournalCategory> checkedCategories = null;
        try {
            checkedCategories = JournalCategoryDao.getCheckedChildren(parentId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // When nothing is checked, including when the checked lookup failed, every category is set
        // to 1 and saved. The grid then opens fully checked, and the list request sends every
        // child id.
        if (checkedCategories == null || checkedCategories.size() == 0) {
            // 默认全选
            for (int i = 0; i < categories.size(); i++) {
                categories.get(i).checkState = 1;
            }
            try {
                JournalCategoryDao.saveAll(categories);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < categories.size(); i++) {
            final JournalCategoryTag.JournalCategory category = categories.get(i);
            CheckBox checkBox = new CheckBox(getActivity());
            checkBox.setText(category.name);
            checkBox.setTag(category);
            checkBox.setTextSize(14);
            checkBox.setTextColor(getActivity().getResources().getColorStateList(R.color.text_check_blue));
            checkBox.setGravity(Gravity.CENTER);
            checkBox.setButtonDrawable(new ColorDrawable(getActivity().getResources().getColor(R.color.transparent)));
            checkBox.setBackgroundResource(R.drawable.btn_blue_check_button);
            // Converts dp to pixels with rounding: at density 2.0 the padding is (int)(16 + 0.5) =
            // 16 px, and at 1.5 it is (int)(12 + 0.5) = 12 px.
            float density = getResources().getDisplayMetrics().density;
            int height = (int) (8 * density + 0.5f);
            checkBox.setPadding(0, height, 0, height);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            // At density 2.0 the side margins come to 10 px and the top and bottom margins to 14
            // px.
            int margin1 = (int) (5 * density + 0.5f);
            int margin2 = (int) (7 * density + 0.5f);
            params.setMargins(margin1, margin2, margin1, margin2);
            // Boxes fill the grid row by row. With 3 columns, items 0, 1 and 2 get columns 0 to 2
            // and item 3 wraps to column 0. Weight 1.0 shares the width equally among columns.
            int col = i % grid.getColumnCount();
            params.columnSpec = GridLayout.spec(col, 1.0f);
            checkBox.setLayoutParams(params);
            // The initial state is set before the listener is attached below, so filling the grid
            // never calls update or sets the anchor tag.
            checkBox.setChecked(category.checkState == 1);
            grid.addView(checkBox);

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The category is read from the box's tag rather than the loop variable, so
                    // every box uses the same listener code.
                    JournalCategoryTag.JournalCategory item
                            = (JournalCategoryTag.JournalCategory) buttonView.getTag();
                    // Checked is stored as 1 and unchecked as -1, and each toggle is written to
                    // the database at once rather than on dismiss.
                    item.checkState = isChecked
                            ? 1
                            : -1;
                    try {
                        JournalCategoryDao.update(item);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    // Marks the popup dirty so its dismiss listener refreshes the matching page.
                    anchor.setTag(true);
                }
            });
        }
    }

    /**
     * Week selection refreshes at once on item click rather than on dismiss, and it targets only
     * the page whose tabIndex is 0.
     */
    private void showWeeklySelectView(RightImageRadioButton button) {
        if (mWeeklySelectView == null) {
            mWeeklySelectView = new WeeklyJournalPopup(getActivity());
            mWeeklySelectView.setItemClickListener(new WeeklyJournalPopup.ItemClickListener() {
                @Override
                public void onItemClick(View anchor, int position) {
                    // The clicked row's Journal supplies year and no, which the tab 0 page keeps
                    // as its week filter for this refresh and for the load-more pages after it.
                    Journal item = (Journal) mWeeklySelectView.getAdapter().getItem(position);
                    for (int i = 0; i < getChildFragmentManager().getFragments().size(); i++) {
                        JournalListFragment fragment = (JournalListFragment) getChildFragmentManager().getFragments().get(i);
                        if (fragment != null && fragment.tabIndex == 0) {
                            fragment.refreshWeeklyJournal(item.year, item.no);
                        }
                    }
                }
            });
        }
        mWeeklySelectView.showAt(button);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Expects every RadioGroup child to be a RadioButton in page order; the null check covers
        // a position past the group's children. Checking a button that is already checked changes
        // nothing, so this does not bounce back through onCheckedChanged.
        RadioButton button
                = (RadioButton) tabs.getChildAt(position);
        if (button != null) {
            button.setChecked(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * The page count is tied to the number of RadioGroup children, and page p is a new
     * JournalListFragment for tab index p. The order of the tabs therefore sets which list each
     * page shows.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabs.getChildCount();
        }

        @Override
        public Fragment getItem(int position) {
            return JournalListFragment.newInstance(position);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to each non-null child page. JournalListFragment acts on it only if it
        // recorded a tapped row, so the page that opened the detail screen is the one that
        // updates.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
