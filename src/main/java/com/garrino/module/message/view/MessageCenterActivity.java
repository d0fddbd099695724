/*
 * Hosts a tabbed message center: a RadioGroup of tabs above a ViewPager whose pages come from
 * TabPagerAdapter. The two controls are kept in step by listening to each other. Selecting a page
 * checks the matching tab, and checking a tab moves the pager.
 */
package com.garrino.module.message.view;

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

public class MessageCenterActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
    RadioGroup.OnCheckedChangeListener {

    /**
     * Launches the screen; it takes no extras.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, MessageCenterActivity.class);
        context.startActivity(starter);
    }

    private RadioGroup mTabs;

    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
    }

    @Override
    protected void initView() {
        mTabs = (RadioGroup) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        // This activity is the listener for both controls, which links the pager and the tabs in
        // both directions.
        mViewPager.addOnPageChangeListener(this);
        mTabs.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initData() {
        setTitleText(R.string.title_activity_message_center);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Maps page positions 0 and 1 to tab1 and tab2; any other position leaves the tabs
        // unchanged.
        switch (position) {
            case 0:
                mTabs.check(R.id.tab1);
                break;
            case 1:
                mTabs.check(R.id.tab2);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reverse of the mapping in onPageSelected. Calling check() there fires this callback as
        // well, which then asks for the page already showing.
        switch (checkedId) {
            case R.id.tab1:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.tab2:
                mViewPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * As a FragmentPagerAdapter, the fragments it creates are kept by the fragment manager, and
     * getItem is called only when a position has no fragment yet.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Positions 0 and 1 each get a new MessageCenterFragment; any other position gets an
            // empty Fragment.
            switch (position) {
                case 0:
                    fragment = MessageCenterFragment.newInstance();
                    break;
                case 1:
                    fragment = MessageCenterFragment.newInstance();
                    break;
                default:
                    fragment = new Fragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Reports a single page, so the pager only ever shows position 0.
            return 1;
        }
    }
}
