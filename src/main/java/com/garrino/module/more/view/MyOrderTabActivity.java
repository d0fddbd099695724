/*
 * Shows the order lists in a ViewPager, with one OrderListFragment per RadioGroup child and the
 * radio buttons switching pages. Two public request codes identify returning results. Any result
 * of RESULT_OK refreshes every fragment the fragment manager holds, and an OK result for the
 * detail code also refetches the session user.
 */
package com.garrino.module.more.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.garrino.app.application.UserSession;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.xiaosi.R;

import java.util.List;

public class MyOrderTabActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    public static final int REQUEST_CODE_ORDER_DETAIL = 1;
    public static final int REQUEST_CODE_ORDER_APPRAISE = 2;
    private ViewPager mTabPager;
    private RadioGroup tabs;
    private TabPagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_tab);
    }

    @Override
    protected void initView() {
        mTabPager = (ViewPager) findViewById(R.id.mainViewPager);
        tabs = (RadioGroup) findViewById(R.id.tabs);
        tabs.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initData() {
        showBackBtn(true);
        setTitleText(R.string.title_activity_my_order);
        mAdapter = new TabPagerAdapter(getSupportFragmentManager());
        mTabPager.setAdapter(mAdapter);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, MyOrderTabActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code with RESULT_OK refreshes all lists, not only the detail and appraise
        // codes.
        if (resultCode == Activity.RESULT_OK) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            List<Fragment> fragments = fragmentManager.getFragments();
            for (Fragment fragment : fragments) {
                // The cast expects each fragment held by this manager to be an OrderListFragment;
                // a null entry casts to null and is skipped by the check below.
                OrderListFragment orderFragment = (OrderListFragment) fragment;
                if (orderFragment != null) {
                    orderFragment.refresh();
                }
            }
        }
        // Only an OK result from the detail request refetches the user, in addition to the list
        // refresh above.
        if (requestCode == REQUEST_CODE_ORDER_DETAIL && resultCode == Activity.RESULT_OK) {
            UserSession.fetchUser();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only tab1 and tab2 are mapped, to pages 0 and 1; any other checked id is ignored.
        switch (checkedId) {
            case R.id.tab1:
                mTabPager.setCurrentItem(0);
                break;
            case R.id.tab2:
                mTabPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    /**
     * The page count follows the number of RadioGroup children, so each added radio button adds a
     * page, and its position is passed to OrderListFragment.newInstance.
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
            return OrderListFragment.newInstance(position);
        }
    }
}
