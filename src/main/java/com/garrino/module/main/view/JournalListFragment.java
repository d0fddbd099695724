/*
 * Shows one pageable list of journal entries, chosen by the tab index in its arguments, with
 * pull-to-refresh, load-more paging and an optional header ad. requestData sends one of four
 * JournalApi calls by tab, and each callback lands in onLoadSuccess or onLoadFail. The flags
 * isLoading, isRefresh and isLoadMoreState, together with pageIndex, keep a refresh and a
 * load-more from running at once. They also roll the page back when a later page fails or comes
 * back empty. Tapped rows open a detail screen whose OK result bumps the row's approval count, and
 * in TAB_MY_ARTICLE rows with status 4 can be deleted by long press.
 */
package com.garrino.module.main.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrino.app.database.JournalCacheDao;
import com.garrino.app.database.JournalCategoryDao;
import com.garrino.app.util.ToastUtil;
import com.garrino.app.base.util.ImageUtils;
import com.garrino.app.application.UserSession;
import com.garrino.app.base.view.BaseFragment;
import com.garrino.app.widget.ContextMenu;
import com.garrino.module.common.api.JournalApi;
import com.garrino.module.common.core.ListViewLoadMoreHelper;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.Journal;
import com.garrino.module.common.model.JournalCacheData;
import com.garrino.module.common.model.JournalCategoryTag;
import com.garrino.module.common.model.ListResponse;
import com.garrino.module.main.core.JournalListAdapter;
import com.garrino.xiaosi.R;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 日志列表fragment，参照{@link JournalFragment}
 */
public class JournalListFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private static final String USER_ID = "userId";
    private static final String TAB_INDEX = "tabIndex";
    private ListView mListView;
    private PtrFrameLayout mPtrFrame;
    /**
     * Read by JournalFragment to find which child page to refresh. It is -1 if the argument was
     * missing, which matches no request case.
     */
    public int tabIndex;
    /**
     * One-based page number sent as the start parameter. It is reset to 1 on refresh and raised by
     * load-more.
     */
    private int pageIndex = 1;
    private boolean isLoadMoreState = false;
    private boolean isLoading = false;
    private boolean isRefresh = false;
    private ListViewLoadMoreHelper mLoadMoreHelper;
    private JournalListAdapter mAdapter;
    private JournalApi mJournalService;
    /**
     * Null until the parent passes a week through refreshWeeklyJournal. After that it is kept for
     * every later weekly request, including load-more pages.
     */
    private Integer weeklySelectYear;
    private Integer weeklySelectNo;
    /**
     * Adapter index of the row whose detail screen was opened, or -1 when none is pending;
     * onActivityResult reads it and then clears it.
     */
    private int viewJournalPosition = -1;
    private long mUserId;
    public static final int TAB_SNJD = 0;
    public static final int TAB_SX = 1;
    public static final int TAB_SXJ = 2;
    public static final int TAB_XSZZ = 3;
    public static final int TAB_GARRINO_ARTICLE = 4;
    public static final int TAB_MY_ARTICLE = 5;
    private static final int REQUEST_CODE_JOURNAL_DETAIL = 1;


    public JournalListFragment() {
        // Required empty public constructor
    }

    /**
     * Uses user id 0; only getAdviserArticle sends the user id.
     */
    public static JournalListFragment newInstance(int tabIndex) {
        JournalListFragment fragment = newInstance(tabIndex, 0L);
        return fragment;
    }

    public static JournalListFragment newInstance(int tabIndex, long userId) {
        JournalListFragment fragment = new JournalListFragment();
        Bundle args = new Bundle();
        args.putInt(TAB_INDEX, tabIndex);
        args.putLong(USER_ID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tabIndex = getArguments().getInt(TAB_INDEX, -1);
            mUserId = getArguments().getLong(USER_ID, 0);
        }
        mJournalService = RetrofitHelper.getAdapter().create(JournalApi.class);
        mAdapter = new JournalListAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_journal_list, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    private void initView(View view) {
        mListView = (ListView) view.findViewById(R.id.listView);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mLoadMoreHelper = new ListViewLoadMoreHelper(mListView);
        mLoadMoreHelper.setLoadMoreListener(new ListViewLoadMoreHelper.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        mPtrFrame = (PtrFrameLayout) view.findViewById(R.id.ptrFrame);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, content, header);
            }
        });
        // The two article tabs get no header, so their list positions map straight to adapter
        // indexes. onItemClick checks the header count to handle the other tabs.
        if (tabIndex != TAB_GARRINO_ARTICLE && tabIndex != TAB_MY_ARTICLE) {
            mListView.addHeaderView(initHeaderView());
        }
    }

    /**
     * Picks the first session journal whose mark matches this tab: 4 for TAB_SNJD, 5 for TAB_SX, 6
     * for TAB_SXJ and 7 for TAB_XSZZ. With no match, or no image URL, the header keeps the
     * layout's defaults and gets no click handler, but it is still added to the list.
     */
    private View initHeaderView() {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_journal_list_header,
                mListView, false);
        ImageView imageView = (ImageView) header.findViewById(R.id.adImage);
        TextView textView = (TextView) header.findViewById(R.id.adText);
        Journal found = null;
        List<Journal> ads = UserSession.getJournals();
        if (ads != null && ads.size() > 0) {
            for (int i = 0; i < ads.size(); i++) {
                Journal journal = ads.get(i);
                if ((journal.mark == 4 && tabIndex == TAB_SNJD)
                        || (journal.mark == 5 && tabIndex == TAB_SX)
                        || (journal.mark == 6 && tabIndex == TAB_SXJ)
                        || (journal.mark == 7 && tabIndex == TAB_XSZZ)) {
                    found = journal;
                    break;
                }
            }
        }
        if (found != null) {
            if (found.image != null && found.image.url != null) {
                ImageUtils.displayUrlCropped(found.image.url, imageView, R.drawable.bg_default_large);
                textView.setText(found.title);
                final Journal finalFound = found;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JournalDetailActivity.start(getActivity(), finalFound);
                    }
                });
            }
        }
        return header;
    }

    /**
     * isLoading is set before the first request so that refreshData and loadMore turn away a pull
     * or load-more until the callback clears it. Without a view, nothing is loaded.
     */
    private void initData() {
        if (getView() != null) {
            mListView.setAdapter(mAdapter);
            isLoading = true;
            requestData();
        }
    }

    /**
     * TAB_SX, TAB_SXJ and TAB_XSZZ share getJournal, using the parent ids 100, 200 and 300 that
     * JournalFragment uses for their category popups.
     */
    private void requestData() {
        switch (tabIndex) {
            case TAB_SNJD:
                getSNJD();
                break;
            case TAB_SX:
                getJournal(100);
                break;
            case TAB_SXJ:
                getJournal(200);
                break;
            case TAB_XSZZ:
                getJournal(300);
                break;
            case TAB_GARRINO_ARTICLE:
                getAdviserArticle();
                break;
            case TAB_MY_ARTICLE:
                getMyArticle();
                break;
        }
    }

    private void getSNJD() {
        Map<String, Object> param = new HashMap<>();
        param.put("start", pageIndex);
        // The week year and number are still null here if no week has been picked.
        param.put("year", weeklySelectYear);
        param.put("no", weeklySelectNo);
        param.put("keyword", "");
        mJournalService.getWeeklyJournalList(param, new Callback<ListResponse<Journal>>() {
            @Override
            public void success(ListResponse<Journal> response, Response response2) {
                ArrayList<Journal> data = response.data;
                onLoadSuccess(data);
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleError(error);
                onLoadFail();
            }
        });
    }

    private void getJournal(int parentId) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("start", pageIndex);
        List<JournalCategoryTag.JournalCategory> categories = null;
        try {
            categories = JournalCategoryDao.getCheckedChildren(parentId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // With no checked children, or a failed lookup, only the parent id is sent. Otherwise the
        // checked ids are joined: ids 7 and 9 build "7,9," and the substring drops the last comma
        // to give "7,9".
        if (categories == null || categories.size() == 0) {
            param.put("category", parentId + "");
        } else {
            String ids = "";
            for (int i = 0; i < categories.size(); i++) {
                ids += categories.get(i).id + ",";
            }
            param.put("category", ids.substring(0, ids.length() - 1));
        }
        mJournalService.getJournalList(param, new Callback<ListResponse<Journal>>() {
            @Override
            public void success(ListResponse<Journal> response, Response response2) {
                ArrayList<Journal> data = response.data;
                onLoadSuccess(data);
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleError(error);
                onLoadFail();
            }
        });
    }

    private void getAdviserArticle() {
        Map<String, Object> param = new HashMap<>();
        param.put("start", pageIndex);
        mJournalService.getUserArticleList(mUserId, param, new Callback<ListResponse<Journal>>() {
            @Override
            public void success(ListResponse<Journal> response, Response response3) {
                ArrayList<Journal> data = response.data;
                onLoadSuccess(data);
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleError(error);
                onLoadFail();
            }
        });
    }

    private void getMyArticle() {
        Map<String, Object> param = new HashMap<>();
        param.put("start", pageIndex);
        mJournalService.getMyArticleList(param, new Callback<ListResponse<Journal>>() {
            @Override
            public void success(ListResponse<Journal> journalListResponse, Response response) {
                ArrayList<Journal> data = journalListResponse.data;
                onLoadSuccess(data);
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleError(error);
                onLoadFail();
            }
        });
    }

    /**
     * Goes through the pull-to-refresh frame so its header animates and the frame's handler runs
     * refreshData, instead of calling refreshData directly.
     */
    public void refresh() {
        mPtrFrame.autoRefresh();
    }

    /**
     * Stores the chosen week before refreshing, so the page 1 weekly request and the load-more
     * pages after it all use that week.
     */
    public void refreshWeeklyJournal(int year, int no) {
        weeklySelectYear = year;
        weeklySelectNo = no;
        mPtrFrame.autoRefresh();
    }

    /**
     * A running load-more ends the pull at once. During the first load (isLoading without
     * isRefresh) the pull is ended too, while a second pull during a refresh returns without
     * ending it because the pending refresh will. Otherwise it restarts from page 1 with the list
     * cleared and scrolled to just below any header.
     */
    private void refreshData() {
        if (isLoadMoreState) {
            mPtrFrame.refreshComplete();
            return;
        }
        if (isLoading) {
            if (!isRefresh) {
                mPtrFrame.refreshComplete();
            }
            return;
        }
        isLoading = true;
        isRefresh = true;
        pageIndex = 1;
        mAdapter.clearItem();
        mListView.setSelectionAfterHeaderView();
        requestData();
    }

    /**
     * During a refresh the helper is told the load failed, so its footer resets without paging,
     * and a load already in flight is ignored. Example: after page 2 has loaded this asks for page
     * 3, and loadDataFail drops back to 2 if that request fails.
     */
    private void loadMore() {
        if (isRefresh) {
            mLoadMoreHelper.onLoadFail();
            return;
        }
        if (isLoading) {
            return;
        }
        isLoading = true;
        pageIndex++;
        isLoadMoreState = true;
        requestData();
    }

    private void onLoadFail() {
        loadDataFail();
        updateLoadStatusFail();
    }

    /**
     * Only a load-more moves pageIndex back, and never below 1; a refresh or the first load is
     * already on page 1.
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

    /**
     * A refresh ends the pull animation. Any other load, including the first, clears the load-more
     * state and tells the helper it failed.
     */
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
     * An empty page is treated as a failure for paging: pageIndex goes back, so the next load-more
     * asks for the same page again, yet the helper is told the load finished. After an empty
     * refresh the list stays empty, because refreshData already cleared it. A load-more appends;
     * every other load replaces the items.
     */
    public void onLoadSuccess(List<Journal> list) {
        isLoading = false;
        if (mAdapter == null ||
                list.isEmpty()) {
            loadDataFail();
            updateLoadStatusSuccess();
            return;
        }
        if (isLoadMoreState) {
            mAdapter.addItems(list);
        } else {
            mAdapter.setItems(list);
        }
        mAdapter.notifyDataSetChanged();
        updateLoadStatusSuccess();
    }

    /**
     * Same split as updateLoadStatusFail, except that the helper is told the load finished.
     */
    private void updateLoadStatusSuccess() {
        if (isRefresh) {
            mPtrFrame.refreshComplete();
            isRefresh = false;
        } else {
            isLoadMoreState = false;
            mLoadMoreHelper.onLoadFinish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from the detail screen adds one to the approval count of the tapped row.
        // Any result clears the pending position so a later result cannot touch a stale row.
        if (resultCode == Activity.RESULT_OK && viewJournalPosition != -1) {
            Journal journal = mAdapter.getItem(viewJournalPosition);
            journal.approveNumber++;
            mAdapter.setItem(viewJournalPosition, journal);
            mAdapter.notifyDataSetChanged();
        }
        viewJournalPosition = -1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Journal journal = null;
        // With the header present, position 0 is the header and the rows shift by one, so tapping
        // position 3 opens adapter item 2.
        if (mListView.getHeaderViewsCount() > 0) {
            if (position == 0) {
                return;
            }
            journal = mAdapter.getItem(position - 1);
            viewJournalPosition = position - 1;
        } else {
            journal = mAdapter.getItem(position);
            viewJournalPosition = position;
        }
        if (journal != null) {
            JournalCacheData cacheData = null;
            try {
                cacheData = JournalCacheDao.findById(journal.id);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // Only an entry with no cache record is marked viewed here, and its view count goes up
            // only when its year is 0. An entry that already has a cache record is shown
            // unchanged.
            if (cacheData == null) {
                journal.isViewed = true;
                if (journal.year == 0) {
                    journal.viewNumber++;
                }
                mAdapter.setItem(viewJournalPosition, journal);
                mAdapter.notifyDataSetChanged();
            }
            // This fragment is passed as the result target, so the detail screen's result comes
            // back through onActivityResult with viewJournalPosition still set.
            JournalDetailActivity.startForResult(this, journal, REQUEST_CODE_JOURNAL_DETAIL);
        }
    }

    /**
     * Optional hook, set through setOnItemLongClickListener. It is called on every long press
     * before the built-in handling, and its return value is ignored.
     */
    ItemLongClickCallback mOnItemLongClickListener;

    public interface ItemLongClickCallback {
        boolean onItemLongClick2(AdapterView<?> parent, View view, int position, long id);
    }

    /**
     * Always returns true, consuming the long press so no click follows it. In TAB_MY_ARTICLE the
     * list has no header, so position indexes the adapter directly.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        if (mOnItemLongClickListener != null) {
            mOnItemLongClickListener.onItemLongClick2(parent, view, position, id);
        }
        if (tabIndex == TAB_MY_ARTICLE) { // 我的投递
            final Journal item = mAdapter.getItem(position);
            if (item.status == 4) { // 失败的状态需要能删除
                // The one-entry menu deletes on any item tap, using the row position captured at
                // the long press.
                final ContextMenu contextMenu = new ContextMenu(getActivity(), new String[]{"删除"});
                contextMenu.setItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int id2, long id) {
                        doDeleteFailedJournal(position, item.id);
                        contextMenu.dismiss();
                    }
                });
                contextMenu.show(view);
            }
        }
        return true;
    }

    public void setOnItemLongClickListener(ItemLongClickCallback l) {
        mOnItemLongClickListener = l;
    }

    /**
     * Removes the row at the position captured at the long press once the server confirms.
     * Exceptions from the removal are caught, so the progress indicator is still hidden and the
     * toast still shown.
     */
    private void doDeleteFailedJournal(final int position, final long id) {
        showProgress("");
        mJournalService.deleteJournal(id, new Callback<Object>() {
            @Override
            public void success(Object object, Response arg1) {
                try {
                    if (mAdapter != null) {
                        mAdapter.removeItem(position);
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                hideProgress();
                ToastUtil.show("删除成功");
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgress();
                RetrofitHelper.handleErrorWithMessage(error, "操作失败");
            }
        });
    }
}
