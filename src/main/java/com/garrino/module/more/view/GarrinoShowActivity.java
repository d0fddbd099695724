/*
 * Shows one adviser's profile page for a user id passed in the launching Intent. Startup reads the
 * id, sets up the three-tab pager and requests the adviser's User record. When the record arrives,
 * the header, the four count tiles and the favorite button are filled from it. The loaded User in
 * mUser is shared state: the favorite, chat and pay buttons all read it. The favorite requests
 * update its isFavorite flag and the button style together, then post a FavoriteChangedEvent. The
 * radio tabs drive the pager, and every page is a fragment given the same user id.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garrino.app.base.util.ImageUtils;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.global.Event;
import com.garrino.app.util.StringUtils;
import com.garrino.app.util.ToastUtil;
import com.garrino.module.common.api.AdviserApi;
import com.garrino.module.common.api.FavoriteAdviserApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.Adviser;
import com.garrino.module.common.model.SingleRequest;
import com.garrino.module.common.model.User;
import com.garrino.module.main.view.JournalListFragment;
import com.garrino.module.message.easeim.EaseImHelper;
import com.garrino.xiaosi.R;

import de.greenrobot.event.EventBus;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GarrinoShowActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private static final String EXTRA_USER_ID = "extra_user_id";

    private TabPagerAdapter mAdapter;
    private RadioGroup mTabs;
    private TextView mChatBtn, mFavoriteBtn, mPayBtn;

    private ViewPager mTabPager;// 页卡内容
    private ViewGroup garrinoHeadLayout;
    private ViewGroup garrinoInfoLayout;

    private User mUser;
    private long mUserId;
    private AdviserApi mAccountService;
    private FavoriteAdviserApi mAdviserService;

    /**
     * Overload for callers that are already an Activity, so no task flag is needed.
     */
    public static void start(Activity activity, long userId) {
        Intent intent = new Intent(activity, GarrinoShowActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        activity.startActivity(intent);
    }

    /**
     * Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a Context that is
     * not an Activity, which is why only this overload sets it.
     */
    public static void start(Context context, long userId) {
        Intent intent = new Intent(context, GarrinoShowActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_USER_ID, userId);
        context.startActivity(intent);
    }


    private void getIntentData() {
        try {
            mUserId = getIntent().getLongExtra(EXTRA_USER_ID, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing extra yields the default 0, so an absent id and an explicit 0 are both treated
        // as invalid and handed to onDataException.
        if (mUserId == 0) {
            onDataException();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is read and checked before the layout is inflated.
        getIntentData();
        setContentView(R.layout.activity_my_garrino_show);
    }

    @Override
    protected void initView() {
        garrinoHeadLayout = (ViewGroup) findViewById(R.id.garrinoHeadLayout);
        garrinoInfoLayout = (ViewGroup) findViewById(R.id.garrinoInfoLayout);

        mChatBtn = (TextView) findViewById(R.id.chatBtn);
        mChatBtn.setOnClickListener(this);
        mFavoriteBtn = (TextView) findViewById(R.id.favoriteBtn);
        mFavoriteBtn.setOnClickListener(this);
        mPayBtn = (TextView) findViewById(R.id.payBtn);
        mPayBtn.setOnClickListener(this);
        mTabs = (RadioGroup) findViewById(R.id.tabs);
        mTabPager = (ViewPager) findViewById(R.id.viewPager);
        // The two listeners link the tabs to the pager: checking a radio button switches the page
        // through onCheckedChanged.
        mTabPager.addOnPageChangeListener(this);
        mTabs.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initData() {
        mAdviserService = RetrofitHelper.getAdapter().create(FavoriteAdviserApi.class);
        mAccountService = RetrofitHelper.getAdapter().create(AdviserApi.class);

        showBackBtn(true);
        setTitleText(R.string.title_activity_my_garrino_show);
        // initTabData uses mTabPager, so it depends on initView having assigned the views first.
        initTabData();
        //加载数据
        getAdviser();
    }

    /**
     * Fetches the adviser's User record by mUserId. On success the record is stored and the header
     * is filled. On failure only a network error message is shown, and mUser stays null.
     */
    private void getAdviser() {
        mAccountService.getAdviser(mUserId, new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                onUserLoaded(user, response);
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleErrorWithMessage(error, "请求失败，请查看网络");
            }
        });
    }

    void onUserLoaded(User user, Response response) {
        mUser = user;
        setHeadLayoutData();
    }


    private void setHeadLayoutData() {

        // Nothing is drawn until both the user and its adviser block are present, so a response
        // without adviser data leaves the header as the layout defines it.
        if (mUser != null && mUser.adviser != null) {

            //头像
            ImageView avatarImg = (ImageView) garrinoHeadLayout.findViewById(R.id.avatar);
            //vip标志
            ImageView vipImg = (ImageView) garrinoHeadLayout.findViewById(R.id.vipTag);
            //用户昵称
            TextView userNameText = (TextView) garrinoHeadLayout.findViewById(R.id.userNameText);
            //寻答师
            TextView garrinoNameText = (TextView) garrinoHeadLayout.findViewById(R.id.garrinoNameText);
            //顾问简介
            TextView summaryText = (TextView) garrinoHeadLayout.findViewById(R.id.summaryText);
            //当前级别
            TextView levelText = (TextView) garrinoHeadLayout.findViewById(R.id.levelText);

            //加载头像  vip   昵称   寻答师    顾问简介
            ImageUtils.displayUrl(mUser.avatar, avatarImg, R.drawable.bg_avatar_default);
            vipImg.setImageResource(mUser.vip ? R.drawable.ic_vip_user : R.drawable.ic_vip_user_disable);
            userNameText.setVisibility(View.VISIBLE);
            userNameText.setText(StringUtils.nullToEmpty(mUser.uname));
            garrinoNameText.setText(StringUtils.nullToEmpty(mUser.adviser.name));
            summaryText.setText(StringUtils.nullToEmpty(mUser.adviser.areaName));
            levelText.setVisibility(View.VISIBLE);
            levelText.setText(Adviser.getLevelText(mUser.adviser.level));


            //数字模块
            int ids[] = new int[]{R.id.sub1, R.id.sub2, R.id.sub3, R.id.sub4};
            String texts[] = new String[]{"采纳", "点赞", "差评", "好评"};
            // The three arrays are parallel by index: tile sub(i+1) shows integers[i] under
            // texts[i]. For example, index 2 puts badNum under the bad-review label on sub3.
            Integer integers[] = new Integer[]{
                    mUser.adviser.adoptNum,
                    mUser.adviser.appraiseNum,
                    mUser.adviser.badNum,
                    mUser.adviser.goodNum};
            for (int i = 0; i < ids.length; i++) {
                View view = garrinoInfoLayout.findViewById(ids[i]);
                TextView percerntText = (TextView) view.findViewById(R.id.percentText);
                TextView commenttext = (TextView) view.findViewById(R.id.commentText);

                // nullToZero shows a missing count as 0. The empty-string concatenation passes the
                // count to setText as text, because an int argument would be read as a resource
                // id.
                percerntText.setText("" + StringUtils.nullToZero(integers[i]));
                commenttext.setText(texts[i]);
                //差评  好评进入列表
                if (i >= 2) {
                    // Only indices 2 and 3, the bad-review and good-review tiles, become clickable
                    // and open the comment list for this user.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            GarrinoCommentTabActivity.start(GarrinoShowActivity.this, mUserId);
                        }
                    });
                }

            }
            //加载按钮模块
            // 收藏

            if (mUser.adviser.isFavorite == null) {
                // A null flag is set to 0 because the == 1 comparisons here and in onClick unbox
                // it and would throw on null.
                mUser.adviser.isFavorite = 0;
            }

            //收藏按钮
            if (mUser.adviser.isFavorite == 1) {
                // The checked and unchecked styles are repeated in doAddReserve and
                // doDeleteFavorite, so all three places must change together.
                mFavoriteBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_check, 0, 0, 0);
                mFavoriteBtn.setBackgroundResource(R.drawable.rectangle_stroke_yellow_10);
                mFavoriteBtn.setTextColor(getResources().getColor(R.color.text_orange));
            } else {
                mFavoriteBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_normal, 0, 0, 0);
                mFavoriteBtn.setBackgroundResource(R.drawable.rectangle_stroke_gray_10);
                mFavoriteBtn.setTextColor(getResources().getColor(R.color.text_main_gray));
            }


        }

    }

    private void initTabData() {
        mAdapter = new TabPagerAdapter(getSupportFragmentManager());
        mTabPager.setAdapter(mAdapter);
        // Opens on the middle page, position 1, which is the journal list.
        mTabPager.setCurrentItem(1);
    }

    /**
     * Adds the adviser as a favorite candidate. The local flag is set to 1 and the button restyled
     * only on success, so a failed request leaves the screen unchanged.
     */
    private void doAddReserve() {
        showProgress("请稍候...");

        SingleRequest request = new SingleRequest();
        request.adviserUserId = mUserId;
        mAdviserService.reserveAdviser(request, new Callback<Object>() {
            @Override
            public void success(Object ret, Response response) {
                hideProgress();
                ToastUtil.show("已加为候选顾问");

                // Keeps mUser in step with the server so the next click on the button takes the
                // delete branch in onClick.
                mUser.adviser.isFavorite = 1;
                mFavoriteBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_check, 0, 0, 0);
                mFavoriteBtn.setBackgroundResource(R.drawable.rectangle_stroke_yellow_10);
                mFavoriteBtn.setTextColor(getResources().getColor(R.color.text_orange));
                //发布收藏改变事件
                EventBus.getDefault().post(new Event.FavoriteChangedEvent());
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgress();
                RetrofitHelper.handleErrorWithMessage(error, "操作失败");
            }
        });
    }

    /**
     * Reverse of doAddReserve for the same mUserId: on success it sets the flag back to 0 and
     * restores the gray style.
     */
    private void doDeleteFavorite() {
        showProgress("请稍候...");
        mAdviserService.cancelReserve(mUserId, new Callback<Object>() {
            @Override
            public void success(Object ret, Response response) {
                hideProgress();
                ToastUtil.show("已删除候选顾问");

                mUser.adviser.isFavorite = 0;
                mFavoriteBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_normal, 0, 0, 0);
                mFavoriteBtn.setBackgroundResource(R.drawable.rectangle_stroke_gray_10);
                mFavoriteBtn.setTextColor(getResources().getColor(R.color.text_main_gray));
                //发布收藏改变事件
                EventBus.getDefault().post(new Event.FavoriteChangedEvent());
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgress();
                RetrofitHelper.handleErrorWithMessage(error, "操作失败");
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The toggle reads mUser, which is null until getAdviser succeeds. In that case the
        // exception is caught and printed, and the click has no effect. The chat and pay branches
        // below behave the same way.
        if (view.equals(mFavoriteBtn)) {
            try {
                //判断收藏显示样式的，加入不加入，看xunda实体
                if (mUser.adviser.isFavorite == 1) {
                    //从候选名单中删除
                    doDeleteFavorite();
                } else {
                    //添加进候选名单
                    doAddReserve();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reports the visit using the loaded user's id, then opens a chat with the IM id taken
        // from mUser.extend.
        if (view.equals(mChatBtn)) {
            try {
                //聊天
                String talker = mUser.extend.imUid;
                //上报用户
                EaseImHelper.reportUserVisit(mUser.id);
                //开聊天
                EaseImHelper.openChat(GarrinoShowActivity.this, talker);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (view.equals(mPayBtn)) {
            try {
                //提交交易
                TransferSecondStepActivity.start(this, mUser, mUser.mobile);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Maps each radio id to pager page 0, 1 or 2; any other id is ignored.
        switch (i) {
            case R.id.tab1:
                mTabPager.setCurrentItem(0);
                break;
            case R.id.tab2:
                mTabPager.setCurrentItem(1);
                break;
            case R.id.tab3:
                mTabPager.setCurrentItem(2);
                break;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Builds a new fragment for each position from the activity's mUserId.
     * FragmentStatePagerAdapter can destroy pages that go off screen and call getItem again when
     * they return.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {

        protected static final int TAB_COUNT = 3;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return TAB_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            // This plain Fragment is returned only for a position outside 0 to 2, which a count of
            // 3 rules out.
            Fragment fragment = new Fragment();
            switch (position) {
                case 0:
                    fragment = GarrinoShowDescriptionFragment.newInstance(mUserId);
                    break;
                case 1:
                    fragment = JournalListFragment.newInstance(4, mUserId);
                    break;
                case 2:
                    fragment = GarrinoShowProfessionFragment.newInstance(mUserId);
                    break;
            }
            return fragment;
        }

    }
}
