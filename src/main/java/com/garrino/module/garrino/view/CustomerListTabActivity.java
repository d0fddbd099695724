/*
 * Shows the user's customers in two ViewPager pages, PersonalCustomerListFragment first and
 * FavoriteCustomerListFragment second, with a two-button RadioGroup kept in step with the visible
 * page in both directions. initView finds the pager and tabs. initData then gives the pager its
 * adapter, so it needs mTabPager already found.
 */
package com.garrino.module.garrino.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garrino.app.base.view.BaseActivity;
import com.garrino.xiaosi.R;

public class CustomerListTabActivity extends BaseActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

    private ViewPager mTabPager;
    private TabPagerAdapter mAdapter;
    private RadioGroup tabs;

    public static void start(Context context){
        context.startActivity(new Intent(context, CustomerListTabActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_list_tab);
    }

    @Override
    protected void initView() {
        mTabPager = (ViewPager) findViewById(R.id.mainViewPager);
        mTabPager.addOnPageChangeListener(this);
        tabs = (RadioGroup) findViewById(R.id.tabs);
        tabs.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initData() {
        // showBackBtn enables the title-bar back button; on this screen leaving needs no
        // confirmation.
        showBackBtn(true);
        setTitleText("我的客户");
        mAdapter = new TabPagerAdapter(getSupportFragmentManager());
        mTabPager.setAdapter(mAdapter);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Assumes the RadioGroup's children are in page order. Re-checking a button that is already
     * checked raises no change, which stops the echo between this and onCheckedChanged.
     */
    @Override
    public void onPageSelected(int position) {
        ((RadioButton) tabs.getChildAt(position)).setChecked(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // tab1 maps to page 0 and tab2 to page 1; other ids change nothing.
        switch (checkedId){
            case R.id.tab1:
                mTabPager.setCurrentItem(0);
                break;
            case R.id.tab2:
                mTabPager.setCurrentItem(1);
                break;
        }

    }


    /**
     * There are two fixed pages. Each getItem call builds a new fragment, and the default branch
     * keeps the result non-null for any other position.
     */
    static class TabPagerAdapter extends FragmentPagerAdapter {
        private final int TAB_COUNT = 2;
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment=null;
            switch (position){
                case 0:
                    fragment = PersonalCustomerListFragment.newInstance();
                    break;
                case 1:
                    fragment = FavoriteCustomerListFragment.newInstance();
                    break;
                default:
                    fragment = new Fragment();
                    break;
            }
            return fragment;
        }
    }

}
