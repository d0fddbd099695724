/*
 * Hosts two article editors in a ViewPager, an AddArticleFragment of type 1 and one of type 2, and
 * keeps a two-button RadioGroup in step with the visible page in both directions. A draft picked
 * in ArticleDraftListActivity arrives as a DraftSelectedEvent over EventBus and switches to the
 * matching tab. Leaving by the back arrow or the back key asks the visible fragment whether its
 * content changed, and confirms in a dialog before finishing.
 */
package com.garrino.module.garrino.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.database.ArticleDraftDao;
import com.garrino.xiaosi.R;

import de.greenrobot.event.EventBus;

import in.teze.widget.TzDialog;

public class AddArticleTabActivity extends BaseActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

    private ViewPager mTabPager;
    private TabPagerAdapter mAdapter;
    private RadioGroup tabs;
    private TextView toDraftBtn;

    public static void start(Context context){
        context.startActivity(new Intent(context, AddArticleTabActivity.class));
    }

    public static void startForResult(Activity activity, int requestCode){
        activity.startActivityForResult(new Intent(activity, AddArticleTabActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here pairs with the unregister in onDestroy; while registered,
        // onEventMainThread below receives the draft picked in ArticleDraftListActivity.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_garrino_add_article_tab);
    }

    @Override
    protected void initView() {
        mTabPager = (ViewPager) findViewById(R.id.mainViewPager);
        mTabPager.addOnPageChangeListener(this);
        tabs = (RadioGroup) findViewById(R.id.tabs);
        tabs.setOnCheckedChangeListener(this);
        toDraftBtn = (TextView) findViewById(R.id.toDraftBtn);
        toDraftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArticleDraftListActivity.start(AddArticleTabActivity.this);
            }
        });
        // The title-bar back arrow and onBackPressed both go through showExitDialog, so both
        // routes get the same unsaved-changes check.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
    }

    @Override
    protected void initData() {
        showBackBtn(true);
        setTitleText(R.string.title_activity_garrino_add_article);
        mAdapter = new TabPagerAdapter(getSupportFragmentManager());
        mTabPager.setAdapter(mAdapter);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Assumes the RadioGroup's children are in page order, so page 1 checks the second child.
     * Checking a button that is already checked raises no change, so this and onCheckedChanged do
     * not keep bouncing.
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
        // tab1 shows page 0 and tab2 shows page 1; any other id leaves the pager where it is.
        switch (checkedId){
            case R.id.tab1:
                mTabPager.setCurrentItem(0);
                break;
            case R.id.tab2:
                mTabPager.setCurrentItem(1);
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * There are always two pages. Position 0 is the type 1 editor and position 1 is the type 2
     * editor, which matches the articleType test in onEventMainThread. The default branch keeps
     * getItem from returning null.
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
                    fragment = AddArticleFragment.newInstance(1);
                    break;
                case 1:
                    fragment = AddArticleFragment.newInstance(2);
                    break;
                default:
                    fragment = new Fragment();
                    break;
            }
            return fragment;
        }
    }

    /**
     * FragmentPagerAdapter.instantiateItem hands back the fragment already added for that position
     * when one exists, so this asks the fragment the user is editing. Any other fragment class
     * counts as unchanged.
     */
    private boolean isFragmentContentChanged(){
        int currentItem = mTabPager.getCurrentItem();
        Object item = mAdapter.instantiateItem(mTabPager, currentItem);
        if(item instanceof AddArticleFragment){
            return ((AddArticleFragment) item).isContentChanged();
        }
        return false;
    }

    /**
     * With no changes the activity finishes at once. Otherwise a centered dialog appears: confirm
     * dismisses it and finishes, and cancel only dismisses it, leaving the edit in place.
     */
    private void showExitDialog() {
        if (!isFragmentContentChanged()) {
            finish();
        } else{
            final TzDialog dialog = new TzDialog(AddArticleTabActivity.this);
            dialog.setContentView(R.layout.dialog_logout_prompt);
            dialog.show(Gravity.CENTER, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            TextView title = (TextView) dialog.findViewById(R.id.titleText);
            title.setText("确定放弃此次编辑并返回吗？");
            dialog.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    AddArticleTabActivity.this.finish();
                }
            });

            dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * A draft whose articleType is 1 checks tab1 and so shows page 0; any other type checks tab2.
     * The pager then moves through onCheckedChanged. Payloads of other classes are ignored.
     */
    public void onEventMainThread( ArticleDraftListActivity.DraftSelectedEvent event){
        if( event.payload instanceof ArticleDraftDao.ArticleDraft){
            if(((ArticleDraftDao.ArticleDraft) event.payload).articleType == 1){
                tabs.check(R.id.tab1);
            }else{
                tabs.check(R.id.tab2);
            }
        }
    }
}
