/*
 * Shows a paged list of the user's regular customers and opens a customer's account page on tap.
 * Each onResume reloads from page 1, and the load-more helper asks for the next page, with
 * pageIndex sent as the "start" parameter. A request counter, bumped by every refresh but reused
 * by load-more, makes callbacks from superseded refreshes return early. A failed or empty
 * load-more moves pageIndex back, so the next attempt asks for the same page again.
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
import com.garrino.module.garrino.core.PersonalCustomerListAdapter;
import com.garrino.xiaosi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 熟客列表
 */
public class PersonalCustomerListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    private static final String TAG = "PersonalCustomerListFragment";

    private ListView mListView;

    private AdviserUserApi mService;
    private PersonalCustomerListAdapter mAdapter;
    private ListViewLoadMoreHelper mLoadMoreHelper;
    /**
     * Tells the shared callbacks whether the latest request appends items or replaces the list,
     * and whether pageIndex must be rolled back.
     */
    private boolean isLoadMoreState = false;
    /**
     * The first show runs initData's request with seq 1, then onResume's refresh with seq 2, so
     * the first response is dropped.
     */
    private int mRequestSeq = 0;
    private int pageIndex = 1;

    public static PersonalCustomerListFragment newInstance() {
        return new PersonalCustomerListFragment();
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

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * This relies on getView(), so it only works after onCreateView has returned, which is why
     * initView runs from onViewCreated.
     */
    protected View findViewById(int resId) {
        return getView().findViewById(resId);
    }

    protected void initView() {
        setTitleText(R.string.title_activity_personal_customer_list);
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
        mAdapter = new PersonalCustomerListAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        getCustomerList();

    }

    private void getCustomerList() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("start", pageIndex);
        // A load-more keeps the current sequence, so a refresh started while it is pending makes
        // its response stale. A load-more never makes an earlier refresh stale.
        final int seq = isLoadMoreState ? mRequestSeq : ++mRequestSeq;

        mService.getUserList(params, new Callback() {
            @Override
            public void success(Object o, Response response) {
                if (seq != mRequestSeq)
                    return;
                handleResponse((ListResponse) o, response);
            }

            public void handleResponse(ListResponse<UserAdviser> response, Response httpResponse) {
                ArrayList<UserAdviser> listResults = response.data;
                onLoadSuccess(listResults);
            }

            @Override
            public void failure(RetrofitError error) {
                if (seq != mRequestSeq)
                    return;
                RetrofitHelper.handleErrorWithMessage(error, "请求失败，请查看网络");
                onLoadFail();
            }
        });
    }

    private void refresh() {
        isLoadMoreState = false;
        pageIndex = 1;
        getCustomerList();
    }

    private void loadMore() {
        pageIndex++;
        isLoadMoreState = true;
        getCustomerList();
    }

    /**
     * The page counter is rolled back only after a load-more, for example from 3 to 2, so the next
     * scroll asks for page 3 again. A refresh already sits at 1.
     */
    private void onLoadFail() {
        mLoadMoreHelper.onLoadFail();
        if (isLoadMoreState) {
            pageIndex--;
            if (pageIndex < 1) {
                pageIndex = 1;
            }
        }
    }

    /**
     * Called when a page comes back empty. It applies the same rollback as a failure, so an empty
     * page 3 leaves pageIndex at 2.
     */
    private void onLoadFinish() {
        mLoadMoreHelper.onLoadFinish();
        if (isLoadMoreState) {
            pageIndex--;
            if (pageIndex < 1) {
                pageIndex = 1;
            }
        }
    }

    /**
     * A non-empty load-more appends to the adapter, and a non-empty refresh replaces its items.
     */
    public void onLoadSuccess(List<UserAdviser> listResults) {
        // An empty result is treated as the end of the list. An empty load-more keeps the current
        // items, while an empty refresh clears them.
        if (mAdapter == null || listResults.isEmpty()) {
            if (mAdapter != null && !isLoadMoreState) {
                mAdapter.setItems(listResults);
                mAdapter.notifyDataSetChanged();
            }
            onLoadFinish();
        } else {
            if (isLoadMoreState) {
                mAdapter.addItems(listResults);
            } else {
                mAdapter.setItems(listResults);
            }
            mAdapter.notifyDataSetChanged();
            mLoadMoreHelper.onLoadSuccess();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves long presses unconsumed.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UserAdviser item = mAdapter.getItem(position);
        if (item != null) {
            // A null user or id throws inside this try and is only printed, so that click opens
            // nothing.
            try {
                AccountShowActivity.start(getActivity(), item.user.id.longValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
