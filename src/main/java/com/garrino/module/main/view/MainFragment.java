package com.garrino.module.main.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrino.app.application.UserSession;
import com.garrino.app.base.util.ImageUtils;
import com.garrino.app.base.view.BaseFragment;
import com.garrino.app.database.JournalCacheDao;
import com.garrino.app.global.Event;
import com.garrino.module.common.api.JournalApi;
import com.garrino.module.common.api.NoticeApi;
import com.garrino.module.common.core.ListViewLoadMoreHelper;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.Ad;
import com.garrino.module.common.model.AdRequest;
import com.garrino.module.common.model.Journal;
import com.garrino.module.common.model.JournalCacheData;
import com.garrino.module.common.model.ListResponse;
import com.garrino.module.common.view.PageSlidingFragment;
import com.garrino.module.common.view.UserGuide;
import com.garrino.module.main.core.JournalListAdapter;
import com.garrino.module.message.easeim.EaseImHelper;
import com.garrino.module.message.view.MessageCenterActivity;
import com.garrino.module.more.view.LoginActivity;
import com.garrino.module.more.view.GarrinoShowActivity;
import com.garrino.module.xiaosi.view.SearchActivity;
import com.garrino.xiaosi.R;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Home tab: a header with a banner and the marked journals, above a paged week-hot list.
 * Pull-to-refresh reloads from page 1, and scrolling to the end loads the next page. isLoading
 * lets only one list request run at a time.
 */
public class MainFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Request code for opening a list journal's detail. onActivityResult checks only the result
     * code, not this value.
     */
    private static final int REQUEST_CODE_JOURNAL_DETAIL = 1;

    private PtrFrameLayout mPtrFrame;

    private View mHeaderView;

    private ListView mWeekHotList;
    private ImageView mWhisperLeftImage;

    private TextView mNewMsgTag;

    private JournalApi mJournalService;
    private ListViewLoadMoreHelper mLoadMoreHelper;

    private JournalListAdapter mJournalListAdapter;
    private List<Journal> mJournalList;
    private List<Journal> mJournalMarkList;

    private PageSlidingFragment bannerFragment;
    private TextView mJournalNoText;

    /**
     * Sent as "start". Load-more raises it before the request, and a failed or empty load-more
     * lowers it again, never below 1.
     */
    private long pageIndex = 1; // base 1
    private boolean isLoadMoreState = false; // false 为普通刷新， true 为加载更多
    private boolean isLoading = false; // 是否正在进行网络请求
    /**
     * Set only by pull-to-refresh. While it is true, load-more is rejected, and the completion
     * handlers finish the pull header instead of the list footer.
     */
    private boolean isRefresh = false;

    /**
     * Adapter index of the journal opened from the list (header excluded), or -1 when none is
     * pending. onActivityResult always resets it to -1.
     */
    private int viewJournalPosition = -1;

    public static MainFragment newInstance() {
        MainFragment fragment = new MainFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with unregister in onDestroy, so events are received for the fragment's whole
        // life, not just while its view exists.
        EventBus.getDefault().register(this);

        // The requests start before any view exists. Their callbacks check getView() before
        // touching widgets, and initView redraws whatever arrived first.
        initData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);

        if (isVisible()) {
            // 显示引导页面
            new UserGuide(this, "guide_garrino_main_fragment").showIfFirstTime();
        }
    }

    private void initView(View v) {
        setTitleText(R.string.journal);
        v.findViewById(R.id.back).setVisibility(View.GONE);
        ImageView mGoSearchBtn = (ImageView) v.findViewById(R.id.goSearchBtn);
        mGoSearchBtn.setOnClickListener(this);
        ImageView mGoMessageBtn = (ImageView) v.findViewById(R.id.goMessageBtn);
        mGoMessageBtn.setOnClickListener(this);
        mWhisperLeftImage = (ImageView) v.findViewById(R.id.whisperLeftImage);
        mWhisperLeftImage.setOnClickListener(this);

        mNewMsgTag = (TextView) v.findViewById(R.id.newMsgTag);

        mWeekHotList = (ListView) v.findViewById(R.id.weekHotList);

        // 期刊列表 Header
        mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_main_header, mWeekHotList, false);
        // The header takes list position 0, so every row position is one ahead of its adapter
        // index. It is added before setAdapter, which older Android versions require.
        mWeekHotList.addHeaderView(mHeaderView);
        mHeaderView.findViewById(R.id.starAdviserLayout).setOnClickListener(this);

        mWeekHotList.setAdapter(mJournalListAdapter);
        mWeekHotList.setOnItemClickListener(this);

        mLoadMoreHelper = new ListViewLoadMoreHelper(mWeekHotList);
        mLoadMoreHelper.setLoadMoreListener(new ListViewLoadMoreHelper.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });

        mPtrFrame = (PtrFrameLayout) v.findViewById(R.id.ptrFrame);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is accepted only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        mJournalNoText = (TextView) v.findViewById(R.id.journalNoText);

        // Draws data that may have arrived before the view was created.
        updateUi();
    }

    private void initData() {
        mJournalListAdapter = new JournalListAdapter(getActivity());

        mJournalService = RetrofitHelper.getAdapter().create(JournalApi.class);

        getBannerList();
        getJournal();
        getJournalWeekHotList();
    }

    private void getBannerList() {
        NoticeApi mNoticeApi = RetrofitHelper.getAdapter().create(NoticeApi.class);

        HashMap<String, Object> params = new HashMap<>();
        params.put(AdRequest.CATEGORY, 1);
        // Runs again on every refresh. A null or empty result leaves the current banner in place.
        mNoticeApi.getNotices(params, new Callback<ListResponse<Ad>>() {
            @Override
            public void success(ListResponse<Ad> adResponse, Response response) {
                ArrayList<Ad> ads = adResponse.data;
                updateAdBanner(ads);
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleError(error);
            }
        });
    }

    private void getJournal() {
        mJournalService.getMarkArticles(new Callback<ListResponse<Journal>>() {
            @Override
            public void success(ListResponse<Journal> journalListResponse, Response response) {
                // Kept even without a view, so that updateUi can draw it later. It is cached in
                // either case.
                mJournalMarkList = journalListResponse.data;
                if (getView() != null) {
                    updateJournal();
                }
                saveJournalMark();
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleError(error);
            }
        });
    }

    private void getJournalWeekHotList() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("start", pageIndex);
        mJournalService.getWeekArticles(params, new Callback<ListResponse<Journal>>() {
            @Override
            public void success(ListResponse<Journal> journalListResponse, Response response) {
                // A result that arrives after the view is gone is dropped.
                if (getView() != null)
                    onLoadMoreSuccess(journalListResponse.data);
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleError(error);
                onLoadMoreFail();
            }
        });
    }

    private void updateJournalList(List<Journal> mJournalList) {
        if (getView() == null) {
            return;
        }
        // The parameter shadows the field. A null adapter or list finishes the footer without
        // touching the items.
        if (mJournalListAdapter == null || mJournalList == null) {
            mLoadMoreHelper.onLoadFinish();
            return;
        }
        mJournalListAdapter.setItems(mJournalList);
        mJournalListAdapter.notifyDataSetChanged();
        mLoadMoreHelper.onLoadSuccess();
    }

    private void refreshData() {
        // One refresh or load-more at a time.
        if (isLoading) {
            // 如果正在刷新就不能重新去刷新
            return;
        }

        // isRefresh must be set before the requests, so their callbacks complete the pull header.
        // The page resets to 1 and the items are cleared before the refetch.
        isLoading = true;
        isRefresh = true;
        pageIndex = 1;
        mJournalListAdapter.clearItem();
        mWeekHotList.setSelectionAfterHeaderView();

        getBannerList();
        getJournal();
        getJournalWeekHotList();
    }

    private void loadMore() {
        // During a pull refresh, load-more reports failure at once instead of leaving the footer
        // waiting.
        if (isRefresh) {
            mLoadMoreHelper.onLoadFail();
            return;
        }
        if (isLoading)
            return;

        isLoading = true;
        // Raised before the request; loadDataFail undoes it if the request fails or returns
        // nothing. For example, if page 3 fails, the index returns to 2 and the next scroll asks
        // for 3 again.
        pageIndex++; // get next list data
        isLoadMoreState = true;

        loadMoreAdviserList();
    }

    private void loadMoreAdviserList() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("start", pageIndex);
        mJournalService.getWeekArticles(params, new Callback<ListResponse<Journal>>() {

            @Override
            public void success(ListResponse<Journal> journalListResponse, Response response) {
                onLoadMoreSuccess(journalListResponse.data);
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleError(error);
                onLoadMoreFail();
            }
        });
    }

    /**
     * Order matters: loadDataFail reads isLoadMoreState before updateLoadStatusFail clears it.
     * Reversed, the page index would not be rolled back.
     */
    private void onLoadMoreFail() {
        loadDataFail();
        updateLoadStatusFail();
    }

    private void updateLoadStatusFail() {
        if (isRefresh) {
            mPtrFrame.refreshComplete();
            isRefresh = false;
        } else {
            isLoadMoreState = false;
            mLoadMoreHelper.onLoadFail();
        }
    }

    /**
     * Clears isLoading. For a load-more only, it undoes the page advance from loadMore, clamped at
     * 1.
     */
    private void loadDataFail() {
        isLoading = false;
        if (isLoadMoreState) {
            pageIndex--;
            if (pageIndex < 1) {
                pageIndex = 1;
            }
        }
    }

    private void onLoadMoreSuccess(List<Journal> journals) {
        isLoading = false;

        // An empty page counts as the end of the data: the page is rolled back and the footer is
        // finished, not failed. loadDataFail runs before updateLoadStatusSuccess for the same
        // reason as in onLoadMoreFail.
        if (mJournalListAdapter == null || journals.isEmpty()) {
            loadDataFail();
            updateLoadStatusSuccess();
            return;
        }

        // Load-more appends; a refresh or the first load replaces the items.
        if (isLoadMoreState) {
            mJournalListAdapter.addItems(journals);
        } else {
            mJournalListAdapter.setItems(journals);
        }

        mJournalListAdapter.notifyDataSetChanged();

        updateLoadStatusSuccess();
    }

    private void updateLoadStatusSuccess() {
        if (isRefresh) {
            mPtrFrame.refreshComplete();
            isRefresh = false;
        } else {
            isLoadMoreState = false;
            mLoadMoreHelper.onLoadFinish();
        }
    }

    private void updateUi() {
        if (getView() == null) {
            return;
        }
        updateJournal();
        updateJournalList(mJournalList);

        // set new message status
        if (EaseImHelper.getTotalUnreadCount() > 0) {
            mNewMsgTag.setVisibility(View.VISIBLE);
        } else {
            mNewMsgTag.setVisibility(View.GONE);
        }
    }

    private void updateJournal() {
        if (getView() == null) {
            return;
        }
        // Without marked journals, the header keeps its current images and click handlers stay
        // unset.
        if (mJournalMarkList == null || mJournalMarkList.size() == 0) {
            return;
        }
        ViewGroup sxLayout = (ViewGroup) mHeaderView.findViewById(R.id.sxLayout);
        ViewGroup sxjLayout = (ViewGroup) mHeaderView.findViewById(R.id.sxjLayout);
        ViewGroup snjdLayout = (ViewGroup) mHeaderView.findViewById(R.id.snjdLayout);

        sxLayout.setOnClickListener(this);
        sxjLayout.setOnClickListener(this);
        snjdLayout.setOnClickListener(this);

        ImageView sxImage = (ImageView) mHeaderView.findViewById(R.id.sxImage);
        ImageView sxjImage = (ImageView) mHeaderView.findViewById(R.id.sxjImage);
        ImageView snjdImage = (ImageView) mHeaderView.findViewById(R.id.snjdImage);

        // Mark 2 fills sxImage, 3 fills sxjImage, and 1 fills snjdImage and the issue text. Other
        // marks are ignored, and when two journals share a mark the later one wins.
        for (int i = 0; i < mJournalMarkList.size(); i++) {
            Journal journal = mJournalMarkList.get(i);
            if (journal.mark == 2) {
                ImageUtils.displayUrlCropped(journal.image.url, sxImage,
                        R.drawable.bg_default_large);
            } else if (journal.mark == 3) {
                ImageUtils.displayUrlCropped(journal.image.url, sxjImage,
                        R.drawable.bg_default_large);
            } else if (journal.mark == 1) {
                ImageUtils.displayUrlCropped(journal.image.url, snjdImage,
                        R.drawable.bg_default_large);
                // For no 3 and total 120, the second line reads 总第120期.
                mJournalNoText.setText(String.format("%s年第%s期\n总第%s期", journal.year, journal.no, journal.total));
            }
        }
    }

    private void updateAdBanner(final ArrayList<Ad> ads) {
        if (ads == null || ads.isEmpty()) {
            return;
        }

        // This transaction only hides the old banner. The new one is added by a separate
        // transaction, and both use commitAllowingStateLoss so a response arriving after state is
        // saved does not throw.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        try {
            if (bannerFragment != null) {
                bannerFragment.destroy();
                ft.hide(bannerFragment);
                ft.commitAllowingStateLoss();
            }

            // 创建新的 Fragment
            bannerFragment = PageSlidingFragment.newInstance(ads);

            getChildFragmentManager().beginTransaction().replace(R.id.bannerLayout, bannerFragment, "bannerFragment").commitAllowingStateLoss();

            bannerFragment.setPageClickListener(new PageSlidingFragment.PageClickListener() {
                @Override
                public void onPageClick(View view, int position) {
                    try {
                        // Banner page 1 maps to the first ad. A non-null link takes precedence
                        // over type 3.
                        Ad ad = ads.get(position - 1);
                        if (ad.link != null) {
                            JournalDetailActivity.start(getActivity(), ad);
                        } else if (ad.type == 3) {
                            // The id is read as a Double. Any other type throws and is caught
                            // below.
                            GarrinoShowActivity.start(getActivity(), ((Double) ad.data.get("id")).intValue());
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

    private void saveJournalMark() {
        // Only a non-empty list is saved, so an empty response leaves the earlier saved marks in
        // place.
        if (mJournalMarkList == null || mJournalMarkList.size() == 0) {
            return;
        }
        UserSession.setJournals(mJournalMarkList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goSearchBtn:
                // Go Search activity
                SearchActivity.start(getActivity());
                break;
            case R.id.goMessageBtn:
                // Go Message Center activity
                onClickGoMessage();
                break;
            case R.id.whisperLeftImage:
                startActivity(new Intent(getActivity(), JournalCategoryActivity.class));
                break;
            case R.id.starAdviserLayout:
                StarAdviserActivity.start(getActivity());
                break;
            case R.id.sxLayout:
                // The header blocks open JournalActivity with 1, 3 and 0 for the sx, sxj and snjd
                // layouts.
                JournalActivity.start(getActivity(), 1);
                break;
            case R.id.sxjLayout:
                JournalActivity.start(getActivity(), 3);
                break;
            case R.id.snjdLayout:
                JournalActivity.start(getActivity(), 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On RESULT_OK, the opened journal's approveNumber is raised locally by one. No refetch is
        // made.
        if (resultCode == Activity.RESULT_OK) {
            if (viewJournalPosition != -1) {
                Journal item = mJournalListAdapter.getItem(viewJournalPosition);
                item.approveNumber++;
                mJournalListAdapter.setItem(viewJournalPosition, item);
                mJournalListAdapter.notifyDataSetChanged();
            }
        }
        viewJournalPosition = -1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position base 1, header占一个位置

        if (position != 0) {
            Journal item = mJournalListAdapter.getItem(position - 1);
            if (item != null) {
                viewJournalPosition = position - 1;
                JournalCacheData cacheData = null;
                try {
                    // A failed cache lookup is treated as "not cached".
                    cacheData = JournalCacheDao.findById(item.id);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // The first view of an uncached journal marks it viewed, and also raises
                // viewNumber when year is 0, before the detail opens.
                if (cacheData == null) {
                    item.isViewed = true;
                    if (item.year == 0) {
                        item.viewNumber++;
                    }
                    mJournalListAdapter.setItem(viewJournalPosition, item);
                    mJournalListAdapter.notifyDataSetChanged();
                }

                JournalDetailActivity.startForResult(this, item, REQUEST_CODE_JOURNAL_DETAIL);
            }
        }
    }


    private void onClickGoMessage() {
        if (UserSession.isLoggedIn()) {
            // go to MessageCenterActivity
            MessageCenterActivity.start(getActivity());
            // 隐藏未读消息
            mNewMsgTag.setVisibility(View.GONE);
        } else {
            // Not logged in: the login screen opens and the badge stays as it is.
            LoginActivity.start(getActivity());
        }
    }

    /**
     * 未读的消息数量
     */
    @SuppressWarnings("unchecked")
    public void onEventMainThread(Event.UnreadCountEvent event) {
        if (event.data != null) {
            try {
                // Expects a map whose "unread" value is a numeric String. Any other shape hides
                // the badge.
                int unread = Integer.valueOf((String) ((HashMap<String, Object>) event.data).get("unread"));
                if (unread > 0) {
                    mNewMsgTag.setVisibility(View.VISIBLE);
                } else {
                    mNewMsgTag.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mNewMsgTag.setVisibility(View.GONE);
            }
        }
    }

    public void onEventMainThread(Event.NewMessageEvent event) {
        try {
            mNewMsgTag.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            mNewMsgTag.setVisibility(View.GONE);
        }
    }
}
