/*
 * Shows four tab fragments in a ViewPager whose page and the RadioGroup's checked button drive
 * each other through the two change listeners, and seeds local databases from the network. After
 * initView wires the views, initData attaches the adapter and loads journal categories. The
 * categories are fetched only when the local table is empty, then flattened and saved on a pool
 * thread. getAreaData flattens a province, city and county tree into one row per leaf area. Back
 * presses use a flag shared with a delayed Handler task so that exiting needs two presses within
 * two seconds.
 */
package com.garrino.module.main.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.umeng.update.UmengUpdateAgent;
import com.garrino.app.base.util.ThreadPoolManager;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.database.AreaDataDao;
import com.garrino.app.database.JournalCategoryDao;
import com.garrino.app.util.Logger;
import com.garrino.app.util.ToastUtil;
import com.garrino.module.common.api.CommonApi;
import com.garrino.module.common.api.JournalApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.AreaData;
import com.garrino.module.common.model.JournalCategoryTag;
import com.garrino.module.common.model.ListResponse;
import com.garrino.module.common.model.WheelItem;
import com.garrino.module.more.view.MoreFragment;
import com.garrino.module.xiaosi.view.XiaoSiMainFragment;
import com.garrino.module.garrino.view.GarrinoMainFragment;
import com.garrino.xiaosi.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Hosts four tab fragments in a ViewPager, kept in step with the RadioGroup of tabs.
 */
public class MainTabActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        RadioGroup.OnCheckedChangeListener {

    protected static final String TAG = "MainTabActivity";

    /**
     * Must equal the number of positions getItem builds and the number of tab RadioButtons, since
     * onPageSelected indexes the RadioGroup by page position.
     */
    private static final int TAB_COUNT = 4;

    private ViewPager mTabPager;
    private RadioGroup tabs;
    private TabPagerAdapter adapter;
    /**
     * Set by the first back press and cleared 2000 ms later by a posted task; while it is true,
     * the next back press exits.
     */
    boolean doubleBackToExitPressedOnce = false;

    public static void start(Context context) {
        Intent intent = new Intent(context, MainTabActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
    }

    @Override
    protected void initView() {
        mTabPager = (ViewPager) findViewById(R.id.mainViewPager);
        mTabPager.setOnPageChangeListener(this);
        tabs = (RadioGroup) findViewById(R.id.tabs);
        tabs.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initData() {
        // Needs mTabPager from initView, so initView must run before this method or the call below
        // hits a null field.
        adapter = new TabPagerAdapter(getSupportFragmentManager());
        mTabPager.setAdapter(adapter);

        getJournalCategory();

        // 友盟升级
        UmengUpdateAgent.update(this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 0 s shows the toast, and a second press at 1.5 s exits; a second
        // press at 2.5 s finds the flag already cleared and only shows the toast again.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            this.doubleBackToExitPressedOnce = true;
            ToastUtil.show("再一次点击将退出" + getString(R.string.app_name));

            // The Handler posts to the looper of the thread that handles the back press, so the
            // reset runs on that same thread as the flag checks.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup groups, int checkedId) {
        // Choosing a tab moves the pager, which calls onPageSelected, which checks the same button
        // again; the round trip ends because each side is set to the value it already holds.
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
                // getItemPosition returns the default, which keeps existing items at their
                // positions, so this refresh does not recreate the fourth fragment.
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        ((RadioButton) tabs.getChildAt(position)).setChecked(true);
    }

    public class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return TAB_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment for the position is held yet,
            // so each case normally builds its fragment once per adapter.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = MainFragment.newInstance();
                    break;
                case 1:
                    fragment = XiaoSiMainFragment.newInstance();
                    break;
                case 2:
                    fragment = GarrinoMainFragment.newInstance();
                    break;
                case 3:
                    fragment = MoreFragment.newInstance(new Bundle());
                    break;
                default:
                    // Unreachable while getCount returns TAB_COUNT; an empty Fragment is returned
                    // rather than null.
                    fragment = new Fragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }

    private void getJournalCategory() {
        // A SQLException leaves this null, which counts as empty and falls through to the network
        // fetch.
        List<JournalCategoryTag.JournalCategory> categories = null;
        try {
            categories = JournalCategoryDao.getAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Any non-empty stored list skips the request entirely, so categories are fetched only
        // while the table is empty.
        if (categories != null && categories.size() > 0) {
            return;
        }
        RetrofitHelper.getAdapter().create(JournalApi.class).getArticleCategories(new retrofit.Callback<ListResponse<JournalCategoryTag>>() {
            @Override
            public void success(ListResponse<JournalCategoryTag> journalCategoryTagListResponse, Response response) {
                Logger.logInfoTagged(TAG, "getJournalCategory success");

                // The response's data may be null; resolveData checks this before doing anything.
                final ArrayList<JournalCategoryTag> journalCategoryTagList = journalCategoryTagListResponse.data;

                // The flattening and database write are handed to the thread pool rather than done
                // inside the callback.
                resolveData(journalCategoryTagList);
            }

            @Override
            public void failure(RetrofitError error) {
                // Nothing is saved on failure, so the table stays empty and the next call to
                // getJournalCategory tries the fetch again.
                Logger.logWarnTagged(TAG, "getJournalCategory failure");
            }
        });
    }

    private void resolveData(final List<JournalCategoryTag> journalCategoryTagList) {
        Runnable taskRunnable = new Runnable() {
            @Override
            public void run() {
                if (journalCategoryTagList != null) {
                    // Builds one flat list: each top-level tag becomes a category tagged with
                    // itemType -1, followed directly by its own children. Example: tag 5 with
                    // children 7 and 8 gives [5 with itemType -1, 7 with parentId 5, 8 with
                    // parentId 5].
                    List<JournalCategoryTag.JournalCategory> journalCategoryTags = new ArrayList<>();
                    for (JournalCategoryTag journalCategoryTag : journalCategoryTagList) {
                        JournalCategoryTag.JournalCategory category = new JournalCategoryTag.JournalCategory();
                        category.id = journalCategoryTag.id;
                        category.name = journalCategoryTag.name;
                        category.itemType = -1;

                        journalCategoryTags.add(category);

                        if (journalCategoryTag.journalCategory != null) {

                            for (int i = 0; i < journalCategoryTag.journalCategory.size(); i++) {
                                // The child objects from the response are changed in place and
                                // added as they are; only parentId is set on them.
                                JournalCategoryTag.JournalCategory category1 = journalCategoryTag.journalCategory.get(i);
                                category1.parentId = journalCategoryTag.id;
                                journalCategoryTags.add(category1);
                            }
                        }
                    }

                    // Runs on a pool thread, so the save happens off the caller's thread.
                    saveJournalCategory(journalCategoryTags);
                }
            }
        };
        ThreadPoolManager.getInstance().execute(taskRunnable);
    }

    private void saveJournalCategory(List<JournalCategoryTag.JournalCategory> categories) {
        try {
            JournalCategoryDao.saveAll(categories);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void getAreaData() {
        // Each row stored gets its own code and name plus the codes and names of its city and
        // province, taken from the deepest level present.
        RetrofitHelper.getAdapter().create(CommonApi.class).getAreaList(new retrofit.Callback<ListResponse<WheelItem>>() {
            @Override
            public void success(ListResponse<WheelItem> areaDataListResponse, Response response) {
                try {
                    int dataSize = areaDataListResponse.data.size();
                    for (int i = 0; i < dataSize; i++) {
                        WheelItem province = areaDataListResponse.data.get(i);
                        List<WheelItem> cities = province.children;

                        if (cities != null) {
                            for (int j = 0; j < cities.size(); j++) {
                                WheelItem city = cities.get(j);
                                // A null city stops the scan of this province's remaining cities,
                                // while a null county below is only skipped.
                                if (city == null) {
                                    break;
                                }

                                List<WheelItem> countyList = city.children;
                                if (countyList != null) {
                                    for (int k = 0; k < countyList.size(); k++) {
                                        WheelItem county = countyList.get(k);
                                        AreaData areaData = new AreaData();


                                        // The AreaData made above is simply not inserted when the
                                        // county is null.
                                        if (county != null) {
                                            areaData.code = county.code;
                                            areaData.name = county.name;
                                            areaData.cityCode = city.code;
                                            areaData.cityName = city.name;
                                            areaData.provinceCode = province.code;
                                            areaData.provinceName = province.name;

                                            AreaDataDao.insert(areaData);
                                        }
                                    }
                                } else {
                                    // A city with no county list becomes its own row, repeating
                                    // the city's code and name as the area and as the city.
                                    AreaData areaData = new AreaData();

                                    areaData.code = city.code;
                                    areaData.name = city.name;
                                    areaData.cityCode = city.code;
                                    areaData.cityName = city.name;
                                    areaData.provinceCode = province.code;
                                    areaData.provinceName = province.name;

                                    AreaDataDao.insert(areaData);
                                }
                            }
                        } else {
                            // A province with no city list is stored as one row whose area, city
                            // and province fields all repeat the province.
                            AreaData areaData = new AreaData();

                            areaData.code = province.code;
                            areaData.name = province.name;
                            areaData.cityCode = province.code;
                            areaData.cityName = province.name;
                            areaData.provinceCode = province.code;
                            areaData.provinceName = province.name;

                            AreaDataDao.insert(areaData);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

}
