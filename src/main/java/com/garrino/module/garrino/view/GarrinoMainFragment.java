/*
 * Builds the main home screen: a pull-to-refresh page with an ad banner, entry tiles with unread
 * badges, a grid of hot categories and a list of recent question replies. initData fires two
 * independent requests. One fetches the home payload, kept in mHomeData, and the other fetches
 * banner ads. updateUi renders mHomeData and does nothing while no view exists, so a response that
 * arrives before onViewCreated is kept and drawn when initView calls updateUi. Tile taps need a
 * logged-in user who has opened the service, and EventBus events or a customization result trigger
 * a fresh initData.
 */
package com.garrino.module.garrino.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrino.app.base.view.BaseFragment;
import com.garrino.app.global.Event;
import com.garrino.app.util.Logger;
import com.garrino.app.util.MessageTimeUtil;
import com.garrino.app.util.StringUtils;
import com.garrino.app.widget.FixedColumnLayoutManager;
import com.garrino.app.widget.SpacingItemDecoration;
import com.garrino.app.widget.TzMenu;
import com.garrino.module.common.api.HomeApi;
import com.garrino.module.common.api.NoticeApi;
import com.garrino.module.common.core.BaseRecyclerAdapter;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.Ad;
import com.garrino.module.common.model.AdRequest;
import com.garrino.module.common.model.HotProfession;
import com.garrino.module.common.model.ListResponse;
import com.garrino.module.common.model.Question;
import com.garrino.module.common.model.QuestionReply;
import com.garrino.module.common.model.User;
import com.garrino.module.common.model.GarrinoHomeData;
import com.garrino.module.common.view.PageSlidingFragment;
import com.garrino.module.common.view.UserGuide;
import com.garrino.module.main.view.JournalDetailActivity;
import com.garrino.module.more.view.LoginActivity;
import com.garrino.module.more.view.GarrinoRegisterTabActivity;
import com.garrino.module.more.view.GarrinoShowActivity;
import com.garrino.module.xiaosi.core.MainHotProfessionAdapter;
import com.garrino.module.xiaosi.view.CustomizeCategoryActivity;
import com.garrino.module.xiaosi.view.QuestionDetailActivity;
import com.garrino.module.xiaosi.view.QuestionListTabActivity;
import com.garrino.xiaosi.R;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 迅答首页
 */
public class GarrinoMainFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Request code given to CustomizeCategoryActivity and matched in onActivityResult to reload
     * the home data.
     */
    private static final int REQUEST_CODE_CUSTOMIZE_CATEGORY = 1;
    private static final int REQUEST_CODE_ADD_FREE_QUESTION = 1;
    private static final int REQUEST_CODE_ADD_CHARGE_QUESTION = 2;

    /**
     * Current child banner fragment; updateAdBanner tears it down and creates a replacement for
     * each non-empty ad list.
     */
    private PageSlidingFragment bannerFragment;

    /**
     * Badges for the entry tiles; updateUnread toggles three of them from the unread counts, and
     * onClick hides a tile's badge as soon as that tile is opened.
     */
    private ImageView freeQuestionUnreadImage;
    private ImageView chargeQuestionUnreadImage;
    private ImageView privateAdviserUnreadImage;
    private ImageView customizeServiceUnreadImage;

    private ViewGroup recentQuestion;
    private ImageView addButton;

    private RecyclerView hotProfessionGrid;
    private MainHotProfessionAdapter hotProfessionAdapter;
    private List<TzMenu.MenuItem2> imageMenuList;
    private RecyclerView.LayoutManager layoutManager;

    private HomeApi mainService;
    /**
     * Last home payload; null until the first successful response, and while null every update
     * step leaves its views untouched.
     */
    private GarrinoHomeData mHomeData;
    private PtrFrameLayout mPtrFrame;
    /**
     * Stops a second pull from starting another load while one is in flight; it is cleared by both
     * callbacks of the home request, but the banner request never touches it.
     */
    private boolean isLoading = false;

    public static GarrinoMainFragment newInstance() {
        GarrinoMainFragment fragment = new GarrinoMainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole lifetime, not just while its view exists, so the
        // onEventMainThread handlers can reload data at any point until onDestroy unregisters
        // them.
        EventBus.getDefault().register(this);
        // Loading starts before any view exists; the result is stored and rendered later by
        // initView's call to updateUi.
        initData();
        Logger.logDebug("onCreate");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible() is false until the fragment is added and shown, and isVisibleToUser is false
        // for preloaded neighbours, so the guide is only attempted for the page the user sees.
        if(isVisibleToUser && isVisible()) {
            new UserGuide(this, "guide_main_fragment").showIfFirstTime();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_garrino_main, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        initView(v);
        Logger.logInfo("onViewCreated");
    }

    private void initView(View view) {
        setTitleText("迅答");

        view.findViewById(R.id.back).setVisibility(View.GONE);

        ViewGroup freeQuestionLayout = (ViewGroup) view.findViewById(R.id.freeQuestionLayout);
        ViewGroup chargeQuestionLayout = (ViewGroup) view.findViewById(R.id.chargeQuestionLayout);
        ViewGroup privateAdviserLayout = (ViewGroup) view.findViewById(R.id.privateAdviserLayout);
        ViewGroup customizeServiceLayout = (ViewGroup) view.findViewById(R.id.customizeServiceLayout);
        freeQuestionLayout.setOnClickListener(this);
        chargeQuestionLayout.setOnClickListener(this);
        privateAdviserLayout.setOnClickListener(this);
        customizeServiceLayout.setOnClickListener(this);

        hotProfessionGrid = (RecyclerView) view.findViewById(R.id.hotProfessionGrid);
        // Hot categories are laid out in three fixed columns.
        hotProfessionGrid.setLayoutManager(new FixedColumnLayoutManager(getActivity(), 3));
        hotProfessionGrid.addItemDecoration(new SpacingItemDecoration(getActivity()));
        hotProfessionAdapter = new MainHotProfessionAdapter(getActivity());
        hotProfessionGrid.setAdapter(hotProfessionAdapter);

        recentQuestion = (ViewGroup) view.findViewById(R.id.recentQuestion);

        freeQuestionUnreadImage = (ImageView) view.findViewById(R.id.freeQuestionUnreadImage);
        chargeQuestionUnreadImage = (ImageView) view.findViewById(R.id.chargeQuestionUnreadImage);
        privateAdviserUnreadImage = (ImageView) view.findViewById(R.id.privateAdviserUnreadImage);
        customizeServiceUnreadImage = (ImageView) view.findViewById(R.id.customizeServiceUnreadImage);

        addButton = (ImageView) view.findViewById(R.id.addButton);
        addButton.setOnClickListener(this);

        // Draws any home data that arrived before the view was created.
        updateUi();

        mPtrFrame =  (PtrFrameLayout) view.findViewById(R.id.ptrFrame);

        mPtrFrame.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // A pull during a running load is ignored; the indicator is still ended by that
                // load's callback.
                if (!isLoading) {
                    isLoading = true;
                    initData();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view2) {
                // The pull gesture is allowed only when the content is scrolled to its top, so
                // pulling down inside a scrolled page scrolls instead of refreshing.
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, view, view2);
            }
        });

    }

    private void initData() {

        // A new service proxy is created on every load.
        mainService = RetrofitHelper.getAdapter().create(HomeApi.class);

        mainService.getGarrinoHome(new Callback<GarrinoHomeData>() {
            @Override
            public void success(GarrinoHomeData home, Response response) {
                handleHomeData(home, response);
            }

            private void handleHomeData(GarrinoHomeData home, Response response) {

                // The whole payload is replaced and redrawn; refreshComplete ends the pull
                // indicator whether or not a pull started this load.
                mHomeData = home;
                updateUi();
                isLoading = false;
                mPtrFrame.refreshComplete();
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the previously shown data stays on screen.
                RetrofitHelper.handleError(error);
                isLoading = false;
                mPtrFrame.refreshComplete();
            }

        });

        // The banner fetch runs alongside the home fetch and does not affect isLoading or the
        // refresh indicator, so the refresh can finish before the banner changes.
        getBannerList();
    }

    private void getBannerList() {

        NoticeApi noticeService = RetrofitHelper.getAdapter().create(NoticeApi.class);

        HashMap<String, Object> options = new HashMap<String, Object>();
        options.put(AdRequest.CATEGORY, 3);

        noticeService.getNotices(options, new Callback<ListResponse<Ad>>() {
            @Override
            public void success(ListResponse<Ad> adListResponse, Response response) {
                handleAdList(adListResponse, response);
            }

            private void handleAdList(ListResponse<Ad> adListResponse, Response response) {
                // The list may be null; updateAdBanner ignores null or empty lists and keeps the
                // current banner.
                ArrayList<Ad> adList = adListResponse.data;
                updateAdBanner(adList);
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleError(error);
            }
        });
    }

    private void updateUi() {
        // No view means nothing to draw; the data stays in mHomeData for a later call.
        if(getView() != null) {
            updateUnread();
            updateHotProfession();
            updateRecentQuestion();
        }
    }

    private void updateUnread() {

        // Without unread info, the badges keep whatever visibility they had.
        if(mHomeData != null && mHomeData.unread != null) {

            if(mHomeData.unread.questionNormal > 0) {
                freeQuestionUnreadImage.setVisibility(View.VISIBLE);
            } else {
                freeQuestionUnreadImage.setVisibility(View.GONE);
            }

            if(mHomeData.unread.questionReward > 0) {
                chargeQuestionUnreadImage.setVisibility(View.VISIBLE);
            } else {
                chargeQuestionUnreadImage.setVisibility(View.GONE);
            }

            if(mHomeData.unread.questionCustom > 0) {
                customizeServiceUnreadImage.setVisibility(View.VISIBLE);
            } else {
                customizeServiceUnreadImage.setVisibility(View.GONE);
            }

        }

    }

    private void updateAdBanner(final ArrayList<Ad> ads) {

        if(ads != null && !ads.isEmpty()) {

            // This transaction is committed only when an old banner exists; the replacement goes
            // through a second, separate transaction.
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();

            try {

                if(bannerFragment != null) {
                    bannerFragment.destroy();
                    ft.hide(bannerFragment);
                    // commitAllowingStateLoss avoids the IllegalStateException that commit throws
                    // after onSaveInstanceState, at the cost of the change not being kept in saved
                    // state.
                    ft.commitAllowingStateLoss();
                }

                bannerFragment = PageSlidingFragment.newInstance(ads);
                getChildFragmentManager().beginTransaction().replace(R.id.bannerLayout, bannerFragment, "bannerFragment").commitAllowingStateLoss();

                bannerFragment.setPageClickListener(new PageSlidingFragment.PageClickListener() {
                    @Override
                    public void onPageClick(View v, int position) {
                        try {

                            // Page positions are treated as one-based, so a click at position 1
                            // opens ads.get(0). An out-of-range position throws and is swallowed
                            // by the catch below.
                            Ad ad = ads.get(position - 1);

                            // Ads with a link open the article detail. Otherwise only type 3 ads
                            // act, opening the show page with an id read from the ad's data map.
                            if (ad.link != null) {
                                JournalDetailActivity.start(getActivity(), ad);
                            } else {
                                if (ad.type == 3) {
                                    // The id must be stored as a Double; a missing key or any
                                    // other type throws and the click is ignored.
                                    int advId = ((Double) ad.data.get("id")).intValue();
                                    GarrinoShowActivity.start(getActivity(), advId);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void updateHotProfession() {

        if(mHomeData != null) {

            // Items are replaced wholesale, and the click listener is set again on every update,
            // replacing the previous one.
            hotProfessionAdapter.setItems(mHomeData.categoryHot);
            hotProfessionAdapter.notifyDataSetChanged();

            hotProfessionAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {

                    // the last item opens category customization
                    if(position == hotProfessionAdapter.getItemCount()-1) {

                        // Customization needs an account, so logged-out users are sent to login
                        // instead.
                        if (!com.garrino.app.application.UserSession.isLoggedIn()) {
                            LoginActivity.start(getActivity());
                        } else {
                            CustomizeCategoryActivity.startForResult(GarrinoMainFragment.this, REQUEST_CODE_ADD_CHARGE_QUESTION, REQUEST_CODE_CUSTOMIZE_CATEGORY);
                        }

                    } else {
                        // Any other position opens a search filtered by the tapped item's
                        // category; a null item does nothing.
                        HotProfession item = (HotProfession) hotProfessionAdapter.getItem(position);
                        if(item != null) {
                            QuestionSearchResultActivity.start(getActivity(), null, Question.ORDER_BY_CONSUME, -1, item.category);
                        }
                    }
                }
            });

        }

    }

    private void updateRecentQuestion() {

        // A null reply list leaves the rows as they are, while an empty list clears them.
        if(mHomeData != null && mHomeData.questionReply != null) {

            // Rows are rebuilt from scratch on each update, so repeated refreshes never duplicate
            // them.
            recentQuestion.removeAllViews();

            int i;
            int questionNum = mHomeData.questionReply.size();

            for(i=0; i<questionNum; i++) {

                // The row is inflated without a parent, so its root layout attributes are not
                // applied and addView uses the container's default params.
                View questionView = LayoutInflater.from(getActivity()).inflate(R.layout.include_recent_question, null);
                final QuestionReply reply =  mHomeData.questionReply.get(i);

                TextView nameText = (TextView) questionView.findViewById(R.id.nameText);
                TextView tagText = (TextView) questionView.findViewById(R.id.tagText);
                TextView timeText = (TextView) questionView.findViewById(R.id.timeText);

                // Reply types other than these three leave the tag text as inflated.
                if(reply.type == Question.TYPE_FREE_QUESTION) {
                    tagText.setText("赢点赞 • " + reply.categoryName);
                } else if(reply.type == Question.TYPE_CHARGE_QUESTION) {
                    tagText.setText("拿悬赏 • " + reply.categoryName);
                } else if(reply.type == Question.TYPE_CUSTOMIZE) {
                    tagText.setText("定制任务 • " + reply.categoryName);
                }

                nameText.setText(StringUtils.nullToEmpty(reply.question));
                timeText.setText(MessageTimeUtil.formatMessageTime(reply.time));

                // Backgrounds alternate: row 0 gets the underline drawable, row 1 the solid
                // bg_main color, row 2 the drawable again, and so on.
                if(i%2 == 1) {
                    questionView.setBackgroundColor(getActivity().getResources().getColor(R.color.bg_main));
                } else {
                    questionView.setBackgroundResource(R.drawable.bg_menu_light_gray_underline);
                }

                questionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QuestionDetailActivity.start(getActivity(), reply.questionId);
                    }
                });

                recentQuestion.addView(questionView);
            }

        }
    }

    @Override
    public void onClick(View v) {

        // The user is fetched before the login check but is only dereferenced once isLoggedIn has
        // passed.
        User user = com.garrino.app.application.UserSession.getUser();

        // Every tile, including the add button, needs login and an opened account; otherwise the
        // user is routed to that step and the tap goes no further.
        if (!com.garrino.app.application.UserSession.isLoggedIn()) {

            LoginActivity.start(getActivity());
            return;

        } else if(!user.hasOpenGarrino()) {
            GarrinoRegisterTabActivity.start(getActivity());
            return;
        }

        switch (v.getId()) {

            // The badge is hidden locally right away; the server count is read again only on the
            // next initData.
            case R.id.freeQuestionLayout:
                QuestionListTabActivity.start(getActivity(), 2);
                freeQuestionUnreadImage.setVisibility(View.GONE);
                break;

            case R.id.chargeQuestionLayout:
                QuestionListTabActivity.start(getActivity(), 3);
                chargeQuestionUnreadImage.setVisibility(View.GONE);
                break;

            case R.id.privateAdviserLayout:
                CustomerListTabActivity.start(getActivity());
                break;

            case R.id.customizeServiceLayout:
                QuestionListTabActivity.start(getActivity(), 5);
                customizeServiceUnreadImage.setVisibility(View.GONE);
                break;

            case R.id.addButton:
                AddArticleTabActivity.start(getActivity());
                break;

            default:
                break;

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // -1 is Activity.RESULT_OK, so cancelled results do nothing.
        if (resultCode == -1) {
            switch (requestCode) {
                case REQUEST_CODE_CUSTOMIZE_CATEGORY:
                    initData(); // 刷新
                    break;
            }
        }
    }

    /**
     * A login state change or an adviser change both reload the home payload and the banner.
     */
    public void onEventMainThread(Event.LoginStateChangedEvent event) {
        initData();
    }

    public void onEventMainThread(Event.AdviserChangeEvent event) {
        initData();
    }

}
