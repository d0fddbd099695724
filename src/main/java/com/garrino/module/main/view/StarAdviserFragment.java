/*
 * Loads one tab's list of star advisers page by page from FavoriteAdviserApi and shows it in a
 * ListView that loads more on scroll. The first request starts in onCreate, before any view
 * exists, so its result is kept in adviserList and shown either at once, when the view is already
 * there, or later in onViewCreated. pageIndex tracks the page last asked for: loadMore raises it
 * before the call, and the failure and empty-result paths lower it again, never below 1. Clicking
 * a row opens that adviser's page.
 */
package com.garrino.module.main.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garrino.app.base.view.BaseFragment;
import com.garrino.module.common.api.FavoriteAdviserApi;
import com.garrino.module.common.core.ListViewLoadMoreHelper;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.ListResponse;
import com.garrino.module.common.model.User;
import com.garrino.module.main.core.StarAdviserListAdapter;
import com.garrino.module.more.view.GarrinoShowActivity;
import com.garrino.xiaosi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class StarAdviserFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private static final String ARG_INDEX = "index";
    private StarAdviserListAdapter mListAdapter;
    private FavoriteAdviserApi adviserService;
    private List<User> adviserList = new ArrayList<User>();
    private ListViewLoadMoreHelper mLoadMoreHelper;
    /**
     * Page number of the last request; refresh resets it to 1 and loadMore steps it up.
     */
    private int pageIndex = 1;
    /**
     * Tab position from the arguments, 0 when none were set; every request sends it as type
     * mTabIndex + 1.
     */
    private int mTabIndex;

    public static StarAdviserFragment newInstance(int index) {
        StarAdviserFragment fragment = new StarAdviserFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTabIndex = getArguments().getInt(ARG_INDEX);
        }
        // Starts the first fetch from onCreate, so the adapter and service exist before
        // onCreateView, and the response may arrive before the view does.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_star_adviser, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // Shows whatever refresh has stored so far; if the response has not come yet this is the
        // empty starting list, and the later success fills the adapter.
        onRefreshSuccess(adviserList);
    }

    private void initData() {
        mListAdapter = new StarAdviserListAdapter(getActivity());
        adviserService = RetrofitHelper.getAdapter().create(FavoriteAdviserApi.class);
        refresh();
    }

    private void initView(View view) {
        ListView adviserListView = (ListView) view.findViewById(R.id.adviserList);
        adviserListView.setOnItemClickListener(this);
        adviserListView.setAdapter(mListAdapter);
        mLoadMoreHelper = new ListViewLoadMoreHelper(adviserListView);
        mLoadMoreHelper.setLoadMoreListener(new ListViewLoadMoreHelper.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
    }

    private void refresh() {
        pageIndex = 1;

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("start", pageIndex);
        params.put("type", mTabIndex + 1);

        adviserService.getStarAdvisers(params, new Callback<ListResponse<User>>() {
            @Override
            public void success(ListResponse<User> result, Response response) {
                // Kept so onViewCreated can show it if the view did not exist when this arrived.
                adviserList = result.data;
                onRefreshSuccess(result.data);
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleError(error);
            }
        });
    }

    private void onRefreshSuccess(List<User> list) {
        // Without a view the list is only kept in adviserList and not pushed to the adapter.
        if (getView() != null) {
            mListAdapter.setItems(list);
            mListAdapter.notifyDataSetChanged();
        }
    }

    private void loadMore() {
        // Raised before sending so the request asks for the next page, for example from 1 to 2
        // after the first load.
        pageIndex++;

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("start", pageIndex);
        params.put("type", mTabIndex + 1);

        adviserService.getStarAdvisers(params, new Callback<ListResponse<User>>() {
            @Override
            public void success(ListResponse<User> result, Response response) {
                onLoadMoreSuccess(result.data);
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleError(error);
                onLoadMoreFail();
            }
        });
    }

    private void onLoadMoreFail() {
        mLoadMoreHelper.onLoadFail();
        // Undoes the increment from loadMore so the next attempt asks for the same page again; the
        // floor of 1 keeps the counter off 0.
        pageIndex--;
        if (pageIndex < 1) {
            pageIndex = 1;
        }
    }

    private void onLoadMoreSuccess(List<User> list) {
        // A null or empty page counts as the end: the helper is told loading has finished and
        // pageIndex goes back, for example from 3 to 2, so a later loadMore asks for page 3 again.
        if (mListAdapter != null && list != null && !list.isEmpty()) {
            mListAdapter.addItems(list);
            mListAdapter.notifyDataSetChanged();
            mLoadMoreHelper.onLoadSuccess();
        } else {
            mLoadMoreHelper.onLoadFinish();
            pageIndex--;
            if (pageIndex < 1) {
                pageIndex = 1;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows with no item are skipped; the id is unboxed with longValue before being passed on.
        User adviser = mListAdapter.getItem(position);
        if (adviser != null) {
            GarrinoShowActivity.start(getActivity(), adviser.id.longValue());
        }
    }
}
