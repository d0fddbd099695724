/*
 * Pages through one tab's orders in a list with pull-to-refresh and load-more, and opens a tapped
 * order's detail screen. The tab index from newInstance picks both the adapter mode and which
 * order API requestData calls. Three flags, isLoading, isRefresh and isLoadMoreState, keep refresh
 * and load-more from overlapping, and pageIndex is sent as the start parameter. Requests end in
 * onLoadSuccess or onLoadFail, which clear isLoading, roll back pageIndex when needed and tell the
 * pull frame or the load-more helper that loading stopped.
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
import com.garrino.module.common.api.AdviserOrderApi;
import com.garrino.module.common.api.OrderApi;
import com.garrino.module.common.core.ListViewLoadMoreHelper;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.ListResponse;
import com.garrino.module.common.model.Order;
import com.garrino.module.more.core.OrderListAdapter;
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

public class OrderListFragment extends BaseFragment implements AdapterView.OnItemClickListener{
    private static final String TAG = "TradeRecordFragment";
    private static final String TAB_INDEX = "tabIndex";
	private static final int TAB_XIAOSI = 0;
	private static final int TAB_GARRINO = 1;
	
	private int tabIndex;
	
	private ListView mListView;
    private OrderListAdapter mAdapter;
    private ListViewLoadMoreHelper mLoadMoreHelper;
    private PtrFrameLayout mPtrFrame;

    /**
     * 1-based page sent as start. loadMore raises it and refreshData resets it to 1.
     */
    private int pageIndex = 1;
    
    private boolean isLoadMoreState = false;
    private boolean isLoading = false;
    private boolean isRefresh = false;
    
    private OrderApi mUserOrderService;
    private AdviserOrderApi mGarrinoOrderService;

	public static OrderListFragment newInstance(int tabIndex) {
    	OrderListFragment fragment = new OrderListFragment();
        Bundle args = new Bundle();
        args.putInt(TAB_INDEX, tabIndex);
        fragment.setArguments(args);
        return fragment;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        	// A missing key yields -1. With no arguments at all, the field stays 0, the XIAOSI
        	// tab.
        	tabIndex = getArguments().getInt(TAB_INDEX, -1);
        }
        
        mUserOrderService = RetrofitHelper.getAdapter().create(OrderApi.class);
        mGarrinoOrderService = RetrofitHelper.getAdapter().create(AdviserOrderApi.class);
        
        // Tab 0 uses adapter mode 1; any other value, including -1, uses mode 2.
        if (tabIndex == TAB_XIAOSI) {
        	mAdapter = new OrderListAdapter(getActivity(), 1);
        } else {
        	mAdapter = new OrderListAdapter(getActivity(), 2);
        }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order_list, container, false);
		initView(view);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Logger.logInfoTagged(TAG, "onViewCreated");
		initData();
	}
	
	private void initView(View container) {
		mListView = (ListView) container.findViewById(R.id.listView);
		mListView.setOnItemClickListener(this);
		mLoadMoreHelper = new ListViewLoadMoreHelper(mListView);
	    mLoadMoreHelper.setLoadMoreListener(new ListViewLoadMoreHelper.LoadMoreListener() {

			@Override
			public void onLoadMore() {
				loadMore();
			}
		});
	    
	    mPtrFrame = (PtrFrameLayout) container.findViewById(R.id.ptrFrame);
	    mPtrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				refreshData();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
	}
	
	private void initData() {
		// Runs only once the view exists. isLoading is set first, so a pull or load-more during
		// this first request is held off.
		if (getView() != null) {
			mListView.setAdapter(mAdapter);
			isLoading = true;
			requestData();
		}
	}
	
	private void requestData() {
		Callback<ListResponse<Order>> callback = new Callback<ListResponse<Order>>(){

			@Override
			public void success(ListResponse<Order> result, Response response) {
				handleListSuccess(result, response);
			}
			
			public void handleListSuccess(ListResponse<Order> result, Response response) {
				ArrayList<Order> items = result.data;
				onLoadSuccess(items);
			}

			@Override
			public void failure(RetrofitError error) {
				RetrofitHelper.handleError(error);
				onLoadFail();
			}
		};
		
    	HashMap<String, Object> parmas = new HashMap<String, Object>();
    	parmas.put("start", pageIndex);
    	
    	// Only tabs 0 and 1 send a request. Any other tabIndex sends none and leaves isLoading
    	// true.
    	switch (tabIndex) {
		case TAB_XIAOSI:
			mUserOrderService.getOrders(parmas, callback);
			break;
		case TAB_GARRINO:
			mGarrinoOrderService.getOrderList(parmas, callback);
			break;
		}
	}
	
	public void refresh() {
		// Starts the frame's refresh, which reaches refreshData through the handler set in
		// initView.
		mPtrFrame.autoRefresh();
	}
	
    private void refreshData() {
        // While a load-more runs, the pull is ended at once. When idle, page 1 is reloaded into a
        // cleared list. While the first load runs, the pull is also ended. During a refresh
        // already in progress, nothing happens.
        if (isLoadMoreState) {
            mPtrFrame.refreshComplete();
        } else if (isLoading == false) {
            isLoading = true;
            isRefresh = true;
            pageIndex = 1;
            mAdapter.clearItem();
			mListView.setSelectionAfterHeaderView();// 刷新时 ，抓回头部
            requestData();
        } else if (!isRefresh) {
            mPtrFrame.refreshComplete();
        }
    }
    
    private void loadMore() {
        // A pending refresh makes load-more report failure. Otherwise a load-more only starts when
        // nothing is loading.
        if (isRefresh) {
            mLoadMoreHelper.onLoadFail();
        } else if (isLoading == false) {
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
    
	private void loadDataFail() {
		isLoading = false;
        // Example: if load-more for page 3 fails, pageIndex goes back to 2 and the next load-more
        // asks for 3 again. The floor keeps it at 1 or more.
        if (isLoadMoreState) {
            // loadmore返回也是失败，需要恢复pageIndex
            pageIndex--;
            if (pageIndex < 1) {
                pageIndex = 1;
            }
        }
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
	
    public void onLoadSuccess(List<Order> items) {
    	isLoading = false;
    	// An empty page is handled as a failed one, so pageIndex rolls back, and it is then
    	// reported as the end of the list. A load-more page is appended; any other result replaces
    	// the items.
    	if (mAdapter != null && !items.isEmpty()) {
	        if (isLoadMoreState) {
	            mAdapter.addItems(items);
	        } else {
	            mAdapter.setItems(items);
	        }
	        mAdapter.notifyDataSetChanged();
	        updateLoadStatusSuccess(true);
    	} else {
    		loadDataFail();
    		updateLoadStatusSuccess(false);
    	}
    }
    
    private void updateLoadStatusSuccess(boolean hasMore) {
    	// After the first load neither flag is set, so the result goes to the load-more helper's
    	// branch.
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
		Order item = mAdapter.getItem(position);
		if (item != null) {
			int orderType = (tabIndex == TAB_XIAOSI) ? OrderDetailActivity.ORDER_TYPE_XIAOSI : OrderDetailActivity.ORDER_TYPE_GARRINO;
			// Started through the host activity with request code 1, so the result reaches the
			// activity's onActivityResult rather than this fragment's.
			OrderDetailActivity.startForResult(getActivity(), item.id, orderType, 1);
		}
	}
}
