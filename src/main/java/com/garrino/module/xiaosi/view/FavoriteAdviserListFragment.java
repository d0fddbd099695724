/*
 * Shows a paged list of adviser entries, fetching one page at a time by its start index. A fresh
 * load replaces the adapter's items and a load-more, triggered by the list helper, appends to
 * them; on failure the page index rolls back so the same page can be requested again. A sequence
 * number drops responses from requests that a newer fresh load has replaced. A long press offers
 * deletion through the server, a tap opens the adviser's page, and a FavoriteChangedEvent from the
 * event bus reloads from the first page.
 */
package com.garrino.module.xiaosi.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garrino.app.base.view.BaseFragment;
import com.garrino.app.global.Event;
import com.garrino.app.util.ToastUtil;
import com.garrino.app.widget.ContextMenu;
import com.garrino.module.common.api.FavoriteAdviserApi;
import com.garrino.module.common.core.ListViewLoadMoreHelper;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.FavoriteAdviser;
import com.garrino.module.common.model.ListResponse;
import com.garrino.module.more.view.GarrinoShowActivity;
import com.garrino.module.xiaosi.core.FavoriteAdviserListAdapter;
import com.garrino.xiaosi.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FavoriteAdviserListFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final String TAG = "FavoriteAdviserListFragment";
    private ListView mListView;
    private FavoriteAdviserListAdapter mAdapter;
    private FavoriteAdviserApi mAdviserService;
    private ListViewLoadMoreHelper mLoadMoreHelper;
    private boolean isLoadMoreState = false;
    /**
     * Raised only by fresh loads; load-more requests reuse the current value, so a refresh makes
     * every earlier pending request stale. For example, a page 3 request sent with 1 is ignored
     * once a refresh has moved the value to 2.
     */
    private int mRequestSeq = 0;

    /**
     * Page the next request asks for, counted from INDEX_START.
     */
    private int pageIndex = INDEX_START;
    public static final int INDEX_START = 1;

    public static FavoriteAdviserListFragment newInstance() {
        FavoriteAdviserListFragment fragment = new FavoriteAdviserListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering here is paired with unregistering in onDestroy, so change events reach
        // onEventMainThread for the fragment's whole lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_favorite_adviser_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
    }

    /**
     * Looks up views under the fragment's root, so it works only after onCreateView has returned a
     * view.
     */
    protected View findViewById(int id) {
        return getView().findViewById(id);
    }


    protected void initView() {
        setTitleText(R.string.title_activity_favorite_adviser_list);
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
        mAdviserService = RetrofitHelper.getAdapter().create(FavoriteAdviserApi.class);
        mAdapter = new FavoriteAdviserListAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        getReserveList();
    }

    private void getReserveList() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("start", pageIndex);
        // The number is captured in a final local so each callback compares its own request's
        // number with the latest one.
        final int seq = isLoadMoreState ? mRequestSeq : ++mRequestSeq;
        mAdviserService.getReserveList(params, new Callback<ListResponse<FavoriteAdviser>>() {
            @Override
            public void success(ListResponse<FavoriteAdviser> response, Response response2) {
                if (seq != mRequestSeq)
                    return;
                ArrayList<FavoriteAdviser> favoriteAdviserArrayList = response.data;
                onLoadSuccess(favoriteAdviserArrayList);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (seq != mRequestSeq)
                    return;
                RetrofitHelper.handleErrorWithMessage(retrofitError, "请求失败，请查看网络");
                onLoadFail();
            }
        });
    }

    private void refresh() {
        isLoadMoreState = false;
        pageIndex = INDEX_START;
        getReserveList();
    }

    private void loadMore() {
        pageIndex++;
        isLoadMoreState = true;
        getReserveList();
    }

    private void onLoadFail() {
        mLoadMoreHelper.onLoadFail();
        if (isLoadMoreState) {
            // A failed load-more steps back so the next attempt asks for the same page: page 3
            // fails, the index returns to 2, and the next loadMore asks for 3 again. A failed
            // fresh load resets to the first page.
            pageIndex--;
            if (pageIndex < INDEX_START)
                pageIndex = INDEX_START;
        } else
            pageIndex = INDEX_START;
    }

    private void onLoadFinish() {
        mLoadMoreHelper.onLoadFinish();
        // Same rollback as onLoadFail; reached only when the adapter is missing and no items can
        // be shown.
        if (isLoadMoreState) {
            pageIndex--;
            if (pageIndex < INDEX_START)
                pageIndex = INDEX_START;
        } else
            pageIndex = INDEX_START;
    }

    public void onLoadSuccess(List<FavoriteAdviser> favoriteAdviserList) {
        if (mAdapter == null) {
            onLoadFinish();
        } else {
            // Load-more appends the page, while a fresh load replaces the list.
            if (isLoadMoreState)
                mAdapter.addItems(favoriteAdviserList);
            else
                mAdapter.setItems(favoriteAdviserList);

            mAdapter.notifyDataSetChanged();
            mLoadMoreHelper.onLoadSuccess();
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        final ContextMenu menu = new ContextMenu(getActivity(), new String[]{"删除"});
        menu.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
                // The position captured at long press is used when the menu item is picked, and
                // deletion needs a user id, so items without a user are skipped.
                FavoriteAdviser adviser = mAdapter.getItem(position);
                if (adviser != null && adviser.user != null)
                    doDeleteFavorite(position, adviser.user.id);
                menu.dismiss();
            }
        });
        menu.show(view);
        return true;
    }

    private void doDeleteFavorite(final int position, long userId) {
        showProgress("请稍候...");
        mAdviserService.cancelReserve(userId, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                // The row at the captured position is removed only after the server confirms;
                // errors from the removal are logged so the progress dialog is still hidden.
                try {
                    if (mAdapter != null) {
                        mAdapter.removeItem(position);
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                hideProgress();
                ToastUtil.show("删除成功");
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                hideProgress();
                RetrofitHelper.handleErrorWithMessage(retrofitError, "操作失败");
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FavoriteAdviser adviser = mAdapter.getItem(position);
        if (adviser != null && adviser.user != null)
            GarrinoShowActivity.start(getActivity(), adviser.user.id);
    }

    /**
     * Any favorite change restarts from the first page and replaces the list.
     */
    public void onEventMainThread(Event.FavoriteChangedEvent event) {
        refresh();
    }
}
