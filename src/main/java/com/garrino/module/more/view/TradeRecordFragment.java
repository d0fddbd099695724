/*
 * Lists trade records for one tab (all, income or pay) within a start and end date range. It pages
 * with pull-to-refresh for page 1 and a load-more helper for later pages. The three flags
 * isLoading, isRefresh and isLoadMoreState keep a refresh and a load-more from running together.
 * Every request ends in onLoadSuccess or onLoadFail, which update the adapter and tell either the
 * pull frame or the load-more helper that the load is done. A failed or empty load-more rolls the
 * page index back, so the same page is asked for again next time.
 */
package com.garrino.module.more.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garrino.app.base.view.BaseFragment;
import com.garrino.app.util.Logger;
import com.garrino.module.common.api.FinanceApi;
import com.garrino.module.common.core.ListViewLoadMoreHelper;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.ListResponse;
import com.garrino.module.common.model.TradeRecord;
import com.garrino.module.more.core.TradeRecordListAdapter;
import com.garrino.xiaosi.R;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TradeRecordFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private static final String END_DATE = "mEndDate";
    private static final String START_DATE = "mStartDate";
    private PtrFrameLayout mPtrFrame;
    private ListViewLoadMoreHelper mLoadMoreHelper;

    /**
     * The page number sent as "start" begins at 1. A refresh resets it to 1, and a load-more
     * raises it before its request.
     */
    private int pageIndex = 1;
    private ListView mListView;

    private TradeRecordListAdapter mAdapter;

    private FinanceApi mFinanceService;

    private static final String TAG = "TradeRecordFragment";

    /**
     * This flag is true from the start of a pull-to-refresh until its result is handled; while it
     * is set, loadMore refuses to run.
     */
    private boolean isRefresh = false;

    private String mStartDate;

    private String mEndDate;

    private static final String TAB_INDEX = "tabIndex";
    private int tabIndex;

    private static final int TAB_ALL = 0;
    private static final int TAB_INCOME = 1;
    private static final int TAB_PAY = 2;

    /**
     * The type stays null for the all tab; income sends 1 and pay sends 2.
     */
    private Integer mType;

    /**
     * This flag is true during a load-more; while it is set, a pull-to-refresh is ended at once
     * without a request.
     */
    private boolean isLoadMoreState = false;

    /**
     * This flag is set by whichever load starts and cleared when its result arrives, so a second
     * request is not sent while one is in flight.
     */
    private boolean isLoading = false;

    /**
     * The date setters only change the range used by the next request; the list reloads only after
     * refresh is called.
     */
    public void setStartDate(String startDate) {
        this.mStartDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.mEndDate = endDate;
    }

    public static TradeRecordFragment newInstance(int tabIndex, String startDate, String endDate) {
        TradeRecordFragment fragment = new TradeRecordFragment();
        Bundle args = new Bundle();
        args.putInt(TAB_INDEX, tabIndex);
        args.putString(START_DATE, startDate);
        args.putString(END_DATE, endDate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If the tab index argument is missing, -1 is used. requestData has no case for -1, so
            // mType keeps its previous value, which is null at first.
            tabIndex = getArguments().getInt(TAB_INDEX, -1);
            mStartDate = getArguments().getString(START_DATE);
            mEndDate = getArguments().getString(END_DATE);
        }

        // The service and adapter are created once for each fragment instance, so a recreated view
        // gets the same adapter attached again in initData.
        mFinanceService = RetrofitHelper.getAdapter().create(FinanceApi.class);
        mAdapter = new TradeRecordListAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_trade_record, container, false);
        initView(root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.logInfoTagged(TAG, "onViewCreated");
        initData();
    }

    private void initView(View root) {
        mListView = (ListView) root.findViewById(R.id.listView);
        mListView.setOnItemClickListener(this);
        mLoadMoreHelper = new ListViewLoadMoreHelper(mListView);
        // Scrolling to the end of the list calls loadMore, and a pull-down calls refreshData. Both
        // go through the same flags and the same request path.
        mLoadMoreHelper.setLoadMoreListener(new ListViewLoadMoreHelper.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        mPtrFrame = (PtrFrameLayout) root.findViewById(R.id.ptrFrame);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                refreshData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                // A pull starts a refresh only when the list content is at its top, as judged by
                // the library's default check.
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, content, header);
            }

        });
    }

    private void initData() {
        // The adapter is attached and a first refresh is started only while the fragment has a
        // view.
        if (getView() != null) {
            mListView.setAdapter(mAdapter);
            refresh();
        }
    }

    private void requestData() {
        // The tab index is turned into the request type just before each request.
        switch (tabIndex) {
            case TAB_ALL:
                mType = null;
                break;
            case TAB_INCOME:
                mType = 1;
                break;
            case TAB_PAY:
                mType = 2;
                break;
        }
        getTradeRecordList();
    }

    private void getTradeRecordList() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", mType);
        params.put("start", pageIndex);
        params.put("stime", mStartDate);
        params.put("etime", mEndDate);

        mFinanceService.getTradeRecords(params, new Callback() {
            @Override
            public void success(Object o, Response response) {
                // The callback is raw, so the body is cast to a ListResponse of TradeRecord and
                // its data list is passed on.
                onRecordsLoaded((ListResponse<TradeRecord>) o, response);
            }

            public void onRecordsLoaded(ListResponse<TradeRecord> response, Response response1) {
                ArrayList<TradeRecord> records = response.data;
                onLoadSuccess(records);
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleErrorWithMessage(error, "请求失败，请查看网络");
                onLoadFail();
            }
        });
    }

    public void refresh() {
        // autoRefresh makes the frame start a refresh, which reaches refreshData through
        // onRefreshBegin.
        mPtrFrame.autoRefresh();
    }

    private void refreshData() {
        // A pull during a load-more is ended right away. A pull while another refresh is loading
        // sends nothing, and the frame stays open until that earlier request completes it.
        // Otherwise the list is cleared and scrolled to the top, and page 1 is requested.
        if (isLoadMoreState) {
            mPtrFrame.refreshComplete();
        } else if (!this.isLoading) {
            this.isLoading = true;
            isRefresh = true;
            pageIndex = 1;
            mAdapter.clearItem();
            mListView.setSelectionAfterHeaderView();
            requestData();
        }
    }

    private void loadMore() {
        // While a refresh is running, the helper is told the load failed and no request is sent.
        // When nothing is loading, the page is raised, for example from 1 to 2, before the
        // request.
        if (isRefresh) {
            mLoadMoreHelper.onLoadFail();
        } else if (!this.isLoading){
            isLoading = true;
            pageIndex++;
            isLoadMoreState = true;
            requestData();
        }
    }

    private void onLoadFail() {
        loadDataFail();
        updateLoadStatusFail();
    }

    /**
     * Only a load-more rolls the page back, never below 1. For example, a failed request for page
     * 3 leaves pageIndex at 2, so the next load-more asks for page 3 again.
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
     * A refresh closes the pull frame, and a load-more reports the failure to the helper; each
     * clears its own flag.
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

    public void onLoadSuccess(List<TradeRecord> recordList) {
        isLoading = false;
        // An empty result takes the rollback path in loadDataFail. A load-more from page 1 that
        // returns nothing sets pageIndex back to 1 and tells the helper there is no more. A
        // refresh that returns nothing leaves the list empty, because refreshData already cleared
        // it.
        if (null != mAdapter && !recordList.isEmpty()) {
            if (isLoadMoreState) {
                mAdapter.addItems(recordList);
            } else {
                mAdapter.setItems(recordList);
            }
            mAdapter.notifyDataSetChanged();
            updateLoadStatusSuccess(true);
        } else {
            loadDataFail();
            updateLoadStatusSuccess(false);
        }
    }

    private void updateLoadStatusSuccess(boolean hasMore) {
        // After a refresh only the pull frame is completed and hasMore is not passed to the
        // helper. After a load-more, hasMore decides between onLoadSuccess and onLoadFinish.
        if (isRefresh) {
            mPtrFrame.refreshComplete();
            isRefresh = false;
        } else {
            isLoadMoreState = false;
            if (hasMore) {
                mLoadMoreHelper.onLoadSuccess();
            } else {
                mLoadMoreHelper.onLoadFinish();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tapped row opens the detail screen with that record's id; a row with no record does
        // nothing.
        TradeRecord record = mAdapter.getItem(position);
        if (record != null) {
            TradeDetailActivity.start(getActivity(), record.id);
        }
    }
}
