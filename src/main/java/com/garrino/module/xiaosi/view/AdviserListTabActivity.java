/*
 * Hosts two adviser list fragments in a ViewPager that is kept in step with a two-button
 * RadioGroup. Checking tab1 or tab2 moves the pager to page 0 or 1. A page change checks the radio
 * button at the same child index, so the two controls mirror each other. initView wires both
 * listeners before initData attaches the adapter that supplies the fragments.
 */
package com.garrino.module.xiaosi.view;

import android.app.Activity;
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

/**
 * Two-tab screen for the user's advisers. Checking a radio button moves the pager, and a swipe
 * checks the matching radio button.
 */
public class AdviserListTabActivity extends BaseActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Starts the screen from an existing activity, so no new-task flag is needed.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity,AdviserListTabActivity.class);
        activity.startActivity(intent);
    }

    /**
     * A non-activity context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is set; without it
     * startActivity would fail.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context,AdviserListTabActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    private ViewPager mTabPager;
    private RadioGroup tabs;
    private TabPagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adviser_list_tab);
    }

    @Override
    protected void initView() {
        mTabPager = (ViewPager)findViewById(R.id.mainViewPager);
        mTabPager.addOnPageChangeListener(this);
        tabs = (RadioGroup) findViewById(R.id.tabs);
        tabs.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initData() {
        showBackBtn(true);
        setTitleText("我的顾问");
        mAdapter = new TabPagerAdapter(getSupportFragmentManager());
        mTabPager.setAdapter(mAdapter);
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    /**
     * Relies on the RadioGroup's child at index i being the button for page i. Checking a button
     * that is already checked changes nothing, so the round trip through onCheckedChanged ends
     * here.
     */
    @Override
    public void onPageSelected(int i) {
        ((RadioButton) tabs.getChildAt(i)).setChecked(true);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ids other than tab1 and tab2 leave the pager where it is.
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
     * FragmentPagerAdapter calls getItem only for positions whose fragment the manager does not
     * already hold, so each call builds a new instance.
     */
    static class TabPagerAdapter extends FragmentPagerAdapter{
        private final int TAB_COUNT = 2;
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment;
            switch (i){
                case 0:
                    fragment = PersonalAdviserListFragment.newInstance();
                    break;
                case 1:
                    fragment = FavoriteAdviserListFragment.newInstance();
                    break;
                // Not reached while getCount returns 2; it returns an empty fragment rather than
                // null.
                default:
                    fragment = new Fragment();
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return TAB_COUNT;
        }
    }
}
