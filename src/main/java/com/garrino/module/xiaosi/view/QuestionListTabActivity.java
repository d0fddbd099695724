/*
 * Tabbed question lists opened with a type. initData maps the type to a title, two or three tab
 * ids and their titles, hides unused radio buttons, and attaches a pager that builds one
 * QuestionListFragment per tab. The radio buttons and the pager follow each other through
 * onCheckedChanged and onPageSelected. For types 1 and 4 an add button opens AddQuestionActivity,
 * and any successful result refreshes every QuestionListFragment the fragment manager holds.
 */
package com.garrino.module.xiaosi.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garrino.app.application.APP;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.base.view.BaseDialog;
import com.garrino.module.common.model.Question;
import com.garrino.module.common.view.UserGuide;
import com.garrino.xiaosi.R;

/**
 * 问题列表标签页。type：1 小私悬赏，2 迅答赢点赞，3 迅答拿悬赏，4 小私定制，5 迅答定制任务
 */
public class QuestionListTabActivity extends BaseActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private static final String EXTRA_TYPE = "extra_type";
    private static final int REQUEST_CODE_ADD_QUESTION = 1;

    private int mType;
    private int[] mTabs;
    private ViewPager mTabPager;
    private RadioGroup tabs;

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, QuestionListTabActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, which initData treats as bad data.
        mType = getIntent().getIntExtra(EXTRA_TYPE, 0);
        setContentView(R.layout.activity_question_list_tab);
    }

    @Override
    protected void initView() {
        mTabPager = (ViewPager) findViewById(R.id.mainViewPager);
        mTabPager.addOnPageChangeListener(this);
        tabs = (RadioGroup) findViewById(R.id.tabs);
        tabs.setOnCheckedChangeListener(this);
        findViewById(R.id.addButton).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        showBackBtn(true);
        String[] titles;
        // Each case sets mTabs and titles to the same length; the default case returns before any
        // adapter is set, so mTabs stays null.
        switch (mType) {
            case 1:
                setTitleText("紧急悬赏");
                mTabs = new int[]{QuestionListFragment.TAB_XIAOSI_CHARGE_ALL_QUESTION, QuestionListFragment.TAB_XIAOSI_CHARGE_RESERVE_QUESTION};
                titles = new String[]{"全部", "仅候选顾问"};
                new UserGuide(this, "guide_question_list_charge_question").showIfFirstTime();
                break;
            case 2:
                setTitleText("赢点赞");
                mTabs = new int[]{QuestionListFragment.TAB_GARRINO_FREE_QUESTION, QuestionListFragment.TAB_GARRINO_MY_FREE_ANSWER_QUESTION};
                titles = new String[]{"免费问题", "我回答的"};
                break;
            case 3:
                setTitleText("拿悬赏");
                mTabs = new int[]{QuestionListFragment.TAB_GARRINO_CHARGE_QUESTION, QuestionListFragment.TAB_GARRINO_PUSH_TO_ME, QuestionListFragment.TAB_GARRINO_MY_CHARGE_ANSWER_QUESTION};
                titles = new String[]{"悬赏问题", "推给我的", "我回答的"};
                break;
            case 4:
                setTitleText("我要定制");
                mTabs = new int[]{QuestionListFragment.TAB_XIAOSI_CUSTOMIZE_ALL, QuestionListFragment.TAB_XIAOSI_CUSTOMIZE_RESERVE};
                titles = new String[]{"全部", "仅候选顾问"};
                new UserGuide(this, "guide_questionlist_customize").showIfFirstTime();
                break;
            case 5:
                setTitleText("定制任务");
                mTabs = new int[]{QuestionListFragment.TAB_GARRINO_ALL_CUSTOMIZE, QuestionListFragment.TAB_GARRINO_CUSTOMIZE_PUSH_TO_ME, QuestionListFragment.TAB_GARRINO_MY_CUSTOMIZE};
                titles = new String[]{"定制任务", "推给我的", "我的定制"};
                break;
            default:
                onDataException();
                return;
        }
        // The RadioGroup must have at least as many children as there are titles; extra buttons
        // are hidden, so with two titles and three buttons the third is hidden.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            RadioButton tab = (RadioButton) tabs.getChildAt(i);
            if (i < titles.length) {
                tab.setText(titles[i]);
            } else {
                tab.setVisibility(View.GONE);
            }
        }
        // 只有小私的悬赏和定制可以在这里发布
        findViewById(R.id.addButton).setVisibility(mType == 1 || mType == 4 ? View.VISIBLE : View.GONE);
        mTabPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
    }

    @Override
    public void onClick(View v) {
        // The button is visible only for types 1 and 4, so any type other than 1 here means a
        // customize request.
        final int type = mType == 1 ? Question.TYPE_CHARGE_QUESTION : Question.TYPE_CUSTOMIZE;
        // 发布悬赏前提示规则，直到用户选择不再提醒
        if (type == Question.TYPE_CHARGE_QUESTION && APP.getMyPreferences().getBoolean("need_notify_charge_question_rule", true)) {
            // The dialog's OK button starts the same add screen as the else branch; type is final
            // so the listener can capture it.
            ChargeQuestionRuleDialog dialog = new ChargeQuestionRuleDialog(this);
            dialog.setOnOkbuttonClickListener(new BaseDialog.OnOkButtonClickListener() {
                @Override
                public void onOkClick() {
                    AddQuestionActivity.startForResult(QuestionListTabActivity.this, type, REQUEST_CODE_ADD_QUESTION);
                }
            });
            dialog.show();
        } else {
            AddQuestionActivity.startForResult(this, type, REQUEST_CODE_ADD_QUESTION);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 发布问题或详情页（QuestionListFragment 以请求码2打开）返回成功后刷新各列表
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_ADD_QUESTION) {
                // A question limited to reserve advisers switches to the tab at index 1, otherwise
                // to index 0; check fires onCheckedChanged, which moves the pager as well.
                boolean onlyReserve = data.getBooleanExtra(AddQuestionActivity.EXTRA_RESULT_ONLY_RESERVE_ADVISER, false);
                tabs.check(tabs.getChildAt(onlyReserve ? 1 : 0).getId());
            }
            // This runs for every OK result, not only the add screen's; the instanceof check also
            // skips null entries in the fragment list.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof QuestionListFragment) {
                    ((QuestionListFragment) fragment).refresh();
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Checking the button fires onCheckedChanged, which asks the pager for the page it is already
     * on.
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
        // The page index equals the checked button's position among the group's children, hidden
        // buttons included.
        mTabPager.setCurrentItem(group.indexOfChild(group.findViewById(checkedId)));
    }

    /**
     * FragmentPagerAdapter calls getItem only when a position has no fragment yet, passing in the
     * tab id for that position.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return QuestionListFragment.newInstance(mTabs[i]);
        }

        @Override
        public int getCount() {
            return mTabs.length;
        }
    }
}
