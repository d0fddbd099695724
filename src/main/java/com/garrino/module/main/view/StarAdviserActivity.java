/*
 * Shows three pages of star advisers in a ViewPager and keeps them in step with a RadioGroup of
 * three tabs. A swipe reaches onPageSelected, which checks the matching tab, and a tab press
 * reaches onCheckedChanged, which moves the pager, so pages 0, 1 and 2 pair with tab1, tab2 and
 * tab3. Each page is a StarAdviserFragment built from its position. initView must run before
 * initData, since initData sets the adapter on the pager that initView looks up.
 */
package com.garrino.module.main.view;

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

public class StarAdviserActivity extends BaseActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {
    private RadioGroup mTabs;
    private ViewPager mViewPager;

    public static void start(Context context) {
        Intent intent = new Intent(context, StarAdviserActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_star_adviser);
    }

    @Override
    protected void initView() {
        mTabs = (RadioGroup) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        // Both listeners point back at this activity, so a change in either widget drives the
        // other; checking a tab from onPageSelected can reach onCheckedChanged, which then asks
        // for the page already showing.
        mViewPager.addOnPageChangeListener(this);
        mTabs.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initData() {
        setTitleText(R.string.title_activity_star_adviser);

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions outside 0 to 2 leave the tabs unchanged; the adapter never offers more than
        // three pages.
        switch (position) {
            case 0:
                mTabs.check(R.id.tab1);
                break;
            case 1:
                mTabs.check(R.id.tab2);
                break;
            case 2:
                mTabs.check(R.id.tab3);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ids other than the three tabs leave the pager where it is.
        switch (checkedId) {
            case R.id.tab1:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.tab2:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.tab3:
                mViewPager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }

    public class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The position becomes the fragment's tab index, which it sends as type position + 1,
            // so position 2 asks for type 3.
            return StarAdviserFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // Must match the three tab cases in both listeners; a fourth page would have no tab to
            // check.
            return 3;
        }
    }
}
