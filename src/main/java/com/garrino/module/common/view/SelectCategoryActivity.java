/*
 * Screen where the user picks an area or category, and whose chosen code and name go back to the
 * caller as the activity result. A caller launches it through start() with a title and a type.
 * onCreate reads both extras. initView picks the data source and depth for that type, and initData
 * builds the list adapter from those fields. For two-level sources, the first level fills the list
 * directly. For three-level sources, the first level becomes vertical radio tabs, and checking a
 * tab loads its children into the list. Saving takes the list's selection, joined with the checked
 * tab's item when there are tabs.
 */
package com.garrino.module.common.view;

import android.text.TextUtils;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.util.StringUtils;
import com.garrino.module.common.core.CategoryListAdapter;
import com.garrino.module.common.model.WheelItem;
import com.garrino.module.more.core.AreaWheelDataSource;
import com.garrino.module.more.core.DatabaseWheelDataSource;
import com.garrino.module.more.core.WheelDataSources;
import com.garrino.module.garrino.model.ArticleCategoryWheelData;
import com.garrino.xiaosi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择分类
 */
public class SelectCategoryActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {
    /**
     * Private keys for the title and type extras, written by start() and read by getIntentData.
     */
    private static final String EXTRA_ACTIVITY_TITLE = "extra_activity_title";
    private static final String EXTRA_CATEGORY_TYPE = "extra_category_type";

    /**
     * Values callers pass to start(). getDataSource maps each one to a data source, a depth and an
     * all-button flag.
     */
    public static final int TYPE_AREA = 1;
    public static final int TYPE_CATEGORY = 2;
    public static final int TYPE_JOURNAL_CATEGORY = 3;

    private RadioGroup tabs;

    private WheelDataSources.WheelDataSource wheelDataSource;
    private CategoryListAdapter mAdapter;
    private int mType;
    /**
     * Set only by getDataSource. 3 means first-level tabs plus a child list, 2 means the list
     * alone, and it stays 0 when the type matches no case.
     */
    private int mHierarchy;
    private String mActivityTitle;
    /**
     * Filled by getSelectedCode when save is tapped. A null code means nothing is picked yet.
     */
    private String mSelectCode;
    private String mSelectName;
    /**
     * Handed to the adapter. It is true only for TYPE_CATEGORY.
     */
    private boolean mShowAllRadioButton;
    private ListView categoryListView;
    private ViewGroup mLeftScrollLayout;
    private TextView mSaveText;

    /**
     * Result extras the caller reads in its onActivityResult.
     */
    public static final String EXTRA_RESULT_CODE = "extra_result_code";
    public static final String EXTRA_RESULT_NAME = "extra_result_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read before the layout is set, so the title is already known when the
        // views are bound.
        getIntentData();
        setContentView(R.layout.activity_select_category);
    }

    private void getIntentData() {
        // An exception here is printed and leaves the fields as they were. A missing type extra
        // gives 0.
        try {
            mActivityTitle = getIntent().getStringExtra(EXTRA_ACTIVITY_TITLE);
            mType = getIntent().getIntExtra(EXTRA_CATEGORY_TYPE, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing or empty title falls back to the screen's default title string.
        if (TextUtils.isEmpty(mActivityTitle)) {
            mActivityTitle = getResources().getString(R.string.title_activity_select_category);
        }
    }

    @Override
    protected void initView() {
        tabs = (RadioGroup) findViewById(R.id.tabs);
        categoryListView = (ListView) findViewById(R.id.categoryListView);
        mSaveText = (TextView) findViewById(R.id.saveText);
        mLeftScrollLayout = (ViewGroup) findViewById(R.id.leftScrollLayout);
        tabs.setOnCheckedChangeListener(this);
        mSaveText.setOnClickListener(this);
        // This sets wheelDataSource, mHierarchy and mShowAllRadioButton, which initData passes to
        // the adapter.
        getDataSource();
    }

    @Override
    protected void initData() {
        showBackBtn(true);
        setTitleText(mActivityTitle);
        mAdapter = new CategoryListAdapter(this, wheelDataSource, mHierarchy, mShowAllRadioButton,
                categoryListView);
        categoryListView.setAdapter(mAdapter);
        // This must follow setAdapter, because it fills mAdapter and may check a tab that loads
        // items into it.
        initLeftView();
    }

    /**
     * 依据传递过来的数据类型来初始化数据类
     */
    private void getDataSource() {
        // A type matching no case leaves wheelDataSource null and mHierarchy at 0.
        switch (mType) {
            case TYPE_AREA:
                wheelDataSource = new AreaWheelDataSource();
                mHierarchy = 3;
                mShowAllRadioButton = false;
                break;
            case TYPE_CATEGORY:
                wheelDataSource = new DatabaseWheelDataSource();
                mHierarchy = 2;
                mShowAllRadioButton = true;
                break;
            case TYPE_JOURNAL_CATEGORY:
                wheelDataSource = new ArticleCategoryWheelData();
                mHierarchy = 2;
                mShowAllRadioButton = false;
                break;
        }
    }

    private void initLeftView() {
        // With two levels there are no tabs, so the tab column is hidden and the first-level items
        // become the list's items.
        if (mHierarchy == 2) {
            mLeftScrollLayout.setVisibility(View.GONE);
            List<WheelItem> items = wheelDataSource.queryFirst();
            if (items != null && items.size() > 0) {
                mAdapter.setItems(items);
                mAdapter.clearSelection();
                // Journal categories pass the items to addShowItems, while the other two-level
                // type clears the adapter's hidden state.
                if (TYPE_JOURNAL_CATEGORY == mType) {
                    mAdapter.addShowItems(items);
                } else {
                    mAdapter.clearHidden();
                }
                mAdapter.notifyDataSetChanged();
            }
        } else {
            // Any depth other than 2 builds one radio tab per first-level item, each followed by a
            // one-pixel grey separator.
            List<WheelItem> items = wheelDataSource.queryFirst();
            if (items != null && items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    WheelItem item = items.get(i);
                    RadioButton tab = (RadioButton) getLayoutInflater().inflate(
                            R.layout.view_vertical_tab_radio, null, false);
                    // The tab's id is its index and its tag is the WheelItem. onCheckedChanged and
                    // getSelectedCode look the tab up by that id and read the item from the tag.
                    tab.setId(i);
                    tab.setLayoutParams(new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    tab.setTag(item);
                    tab.setText(item.name);
                    tabs.addView(tab);
                    View vv = new View(this);
                    vv.setLayoutParams(new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    vv.setBackgroundColor(getResources().getColor(R.color.line_gray));
                    tabs.addView(vv);
                    // The listener is already set in initView, so checking the first tab fires
                    // onCheckedChanged, which loads that item's children into the list.
                    if (i == 0) {
                        tab.setChecked(true);
                    }
                }
            }
        }

    }

    /**
     * The result comes back to the activity's onActivityResult under requestCode.
     */
    public static void start(Activity activity, String title, int type, int requestCode) {
        Intent intent = new Intent(activity, SelectCategoryActivity.class);
        intent.putExtra(EXTRA_ACTIVITY_TITLE, title);
        intent.putExtra(EXTRA_CATEGORY_TYPE, type);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Started through the fragment, so the result goes to the fragment's onActivityResult.
     */
    public static void start(Fragment fragment, String title, int type, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), SelectCategoryActivity.class);
        intent.putExtra(EXTRA_ACTIVITY_TITLE, title);
        intent.putExtra(EXTRA_CATEGORY_TYPE, type);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The tag holds the tab's first-level WheelItem. A null or empty child list empties the
        // list and clears the previous selection.
        RadioButton view = (RadioButton) tabs.findViewById(checkedId);
        WheelItem parent = (WheelItem) view.getTag();
        List<WheelItem> items = wheelDataSource.querySecond(parent.code);
        if (items != null && items.size() > 0) {
            mAdapter.setItems(items);
            mAdapter.clearSelection();
            mAdapter.clearHidden();
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.setItems(new ArrayList<WheelItem>());
            mAdapter.clearSelection();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the save text has a handler here.
        switch (view.getId()) {
            case R.id.saveText:
                onSaveTextClick();
                break;
            default:
                break;
        }
    }

    /**
     * With no selection, a dialog asks the user to pick one and the screen stays open. Otherwise
     * the code and name are returned with RESULT_OK and the screen finishes.
     */
    private void onSaveTextClick() {
        getSelectedCode();
        if (mSelectCode == null) {
            new AlertDialog.Builder(this).setMessage("请选择一个选项").setPositiveButton("好的", null).show();
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(EXTRA_RESULT_CODE, mSelectCode);
            resultIntent.putExtra(EXTRA_RESULT_NAME, mSelectName);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    /**
     * With three levels, the checked tab's item and the list selection are joined with "-". For
     * example, tab code "A1" and child code "B2" give "A1-B2", and the names are joined the same
     * way. If either part is missing, both fields become null. Other depths take the adapter's
     * selection as it is.
     */
    private void getSelectedCode() {
        if (mHierarchy == 3) {
            WheelItem item = (WheelItem) ((RadioButton) tabs.findViewById(tabs.getCheckedRadioButtonId())).getTag();
            String mSelectChildCode = mAdapter.getSelectedCode();
            String mSelectChildName = mAdapter.getSelectedName();
            if (item == null || mSelectChildCode == null) {
                mSelectCode = null;
                mSelectName = null;
            } else {
                mSelectCode = item.code + "-" + mSelectChildCode;
                mSelectName = item.name + "-" + mSelectChildName;
            }
        } else {
            mSelectCode = mAdapter.getSelectedCode();
            mSelectName = mAdapter.getSelectedName();
        }

    }
}
