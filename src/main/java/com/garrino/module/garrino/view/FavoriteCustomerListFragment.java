/*
 * Shows a paged list of reserved users, fetched through Retrofit with
 * AdviserUserApi.getReservedUserList and shown by FavoriteCustomerListAdapter. onViewCreated runs
 * initView, which wires the list and a ListViewLoadMoreHelper. It then runs initData, which builds
 * the service and adapter and requests the first page. pageIndex and isLoadMoreState are shared by
 * the request and its callbacks. loadMore advances the page and appends the results, refresh
 * resets to page 1 and replaces them, and a failed or empty load-more steps the page back.
 */
package com.garrino.module.garrino.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garrino.app.base.view.BaseFragment;
import com.garrino.module.common.api.AdviserUserApi;
import com.garrino.module.common.core.ListViewLoadMoreHelper;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.ListResponse;
import com.garrino.module.common.model.UserAdviser;
import com.garrino.module.more.view.AccountShowActivity;
import com.garrino.module.garrino.core.FavoriteCustomerListAdapter;
import com.garrino.xiaosi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FavoriteCustomerListFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private static final String TAG = "FavoriteCustomerListFragment";
    private AdviserUserApi mService;
    private ListView mListView;
    private FavoriteCustomerListAdapter mAdapter;
    private ListViewLoadMoreHelper mLoadMoreHelper;

    /**
     * isLoadMoreState decides whether results are appended or replace the list, and whether a
     * failure or empty page rolls pageIndex back. pageIndex starts at 1 and is sent as the start
     * parameter.
     */
    private boolean isLoadMoreState = false;
    private int pageIndex = 1;

    private static final String EXTRA_ADVISER_ID = "extra_adviser_id";


    public static FavoriteCustomerListFragment newInstance(){
        return new FavoriteCustomerListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_favorite_customer_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
    }

    /**
     * Only valid once onCreateView has returned, because it searches getView(); onViewCreated
     * calls initView after that point.
     */
    protected View findViewById(int viewId) {
        return getView().findViewById(viewId);
    }

    protected void initView() {
        setTitleText(R.string.title_activity_favorite_customer_list);
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setOnItemLongClickListener(this);
        mListView.setOnItemClickListener(this);
        mLoadMoreHelper = new ListViewLoadMoreHelper(mListView);
        mLoadMoreHelper.setLoadMoreListener(new ListViewLoadMoreHelper.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
    }

    protected void initData() {
        mService = RetrofitHelper.getAdapter().create(AdviserUserApi.class);
        mAdapter = new FavoriteCustomerListAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        getFavoriteCustomerList();
    }

    /**
     * The callback passes data straight to onLoadSuccess. A failure shows a network error message
     * through RetrofitHelper and then calls onLoadFail.
     */
    private void getFavoriteCustomerList(){
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("start", pageIndex);
        mService.getReservedUserList(map, new Callback<ListResponse<UserAdviser>>() {
            @Override
            public void success(ListResponse<UserAdviser> userAdviserListResponse, Response response) {
                handleResponse(userAdviserListResponse, response);
            }

            public void handleResponse(ListResponse<UserAdviser> action, Response response) {
                ArrayList<UserAdviser> list = action.data;
                onLoadSuccess(list);
            }


            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleErrorWithMessage(error, "请求失败，请查看网络");
                onLoadFail();
            }
        });
    }

    private void refresh() {
        isLoadMoreState = false;
        pageIndex = 1;
        getFavoriteCustomerList();
    }

    /**
     * The page is incremented before the request so that the next page is fetched: from page 2, a
     * load-more asks for start 3.
     */
    private void loadMore() {
        pageIndex++;
        isLoadMoreState = true;
        getFavoriteCustomerList();
    }

    private void onLoadFail(){
        mLoadMoreHelper.onLoadFail();
        if(isLoadMoreState){
            pageIndex--;
            if(pageIndex < 1) pageIndex = 1;
        }
    }

    /**
     * Reached when a page comes back empty. In load-more mode the page steps back: 3 becomes 4 in
     * loadMore and returns to 3 here, so the next load-more asks for 4 again. The floor of 1 keeps
     * it from dropping below the first page.
     */
    private void onLoadFinish(){
        mLoadMoreHelper.onLoadFinish();
        if(isLoadMoreState){
            pageIndex--;
            if(pageIndex < 1) pageIndex = 1;
        }
    }

    public void onLoadSuccess(List<UserAdviser> tabGroupList) {
        // An empty page leaves the adapter's items unchanged and ends loading through
        // onLoadFinish.
        if (mAdapter == null || tabGroupList.isEmpty()) {
            onLoadFinish();
            return;
        }
        if(isLoadMoreState){
            mAdapter.addItems(tabGroupList);
        }else{
            mAdapter.setItems(tabGroupList);
        }
        mAdapter.notifyDataSetChanged();
        mLoadMoreHelper.onLoadSuccess();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UserAdviser item = mAdapter.getItem(position);
        if(item != null){
            // Any exception while opening AccountShowActivity for item.user.id is printed, and the
            // list stays as it is.
            try {
                AccountShowActivity.start(getActivity(), item.user.id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
