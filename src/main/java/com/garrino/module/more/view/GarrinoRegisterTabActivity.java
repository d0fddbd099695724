/*
 * Hosts the registration form in a ViewPager under a radio-group tab bar and closes itself when
 * plan selection succeeds. Checking a tab moves the pager, while the pager callbacks do nothing.
 * The adapter builds a GarrinoRegisterFragment for each page and passes the page position as its
 * item number.
 */
package com.garrino.module.more.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.garrino.app.base.view.BaseActivity;
import com.garrino.xiaosi.R;

public class GarrinoRegisterTabActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

    private TabPagerAdapter mAdapter;
    private ViewPager mTabPager;
    private RadioGroup tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_garrino_register_tab);
    }

    @Override
    protected void initView() {
        mTabPager = (ViewPager) findViewById(R.id.mainViewPager);
        mTabPager.addOnPageChangeListener(this);
        tabs = ((RadioGroup) findViewById(R.id.tabs));
        tabs.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initData() {
        showBackBtn(true);
        setTitleText(R.string.title_activity_register_garrino_tab);
        mAdapter = new TabPagerAdapter(getSupportFragmentManager());
        mTabPager.setAdapter(mAdapter);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // tab1 maps to page 0 and tab2 to page 1.
        switch (checkedId) {
            case R.id.tab1:
                mTabPager.setCurrentItem(0);
                break;
            case R.id.tab2:
                mTabPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    static class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * There is a single page, so getItem is called with position 0 and the form gets item
         * number 0.
         */
        private final int TAB_COUNT = 1;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return TAB_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            return GarrinoRegisterFragment.newInstance(position);
        }
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, GarrinoRegisterTabActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == GarrinoRegisterFragment.REQUEST_CODE_PLAN_SELECT) {
                finish();
            }
        }
    }
}
