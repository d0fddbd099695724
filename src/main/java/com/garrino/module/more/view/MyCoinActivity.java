/*
 * Shows the user's coin total and a paged coin history. The total is read once from the cached
 * session user in initData. The list is filled by refresh, which requests page 1 and replaces the
 * adapter contents, and is extended by loadMore whenever ListViewLoadMoreHelper asks for more.
 * pageIndex is the shared page cursor: loadMore advances it before each request, and the failure
 * and empty-page paths step it back, never below 1.
 */
package com.garrino.module.more.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.garrino.app.application.UserSession;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.module.common.api.FinanceApi;
import com.garrino.module.common.core.ListViewLoadMoreHelper;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.ListResponse;
import com.garrino.module.common.model.User;
import com.garrino.module.common.model.UserCoin;
import com.garrino.module.more.core.MyCoinListAdapter;
import com.garrino.xiaosi.R;

import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyCoinActivity extends BaseActivity {

    private TextView mScoreTotalText;
    private ListView mScoreList;

    private FinanceApi mFinanceService;
    private MyCoinListAdapter mListAdapter;

    private ListViewLoadMoreHelper mLoadMoreHelper;
    /**
     * One-based page number, sent to the server as the "start" option.
     */
    private int pageIndex = 1;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MyCoinActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coin);
    }

    @Override
    protected void initView() {
        setTitleText("我的金币");
        mScoreTotalText = (TextView) findViewById(R.id.scoreTotal);
        mScoreList = (ListView) findViewById(R.id.scoreList);
        mLoadMoreHelper = new ListViewLoadMoreHelper(mScoreList);
        mLoadMoreHelper.setLoadMoreListener(new ListViewLoadMoreHelper.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });

    }

    @Override
    protected void initData() {
        User user = UserSession.getUser();
        // Without a session user or finance data the total keeps the text from the layout.
        if (user != null && user.finance != null) {
            mScoreTotalText.setText(getString(R.string.my_coin, user.finance.coin));
        }
        mFinanceService = RetrofitHelper.getAdapter().create(FinanceApi.class);
        mListAdapter = new MyCoinListAdapter(getBaseContext());
        mScoreList.setAdapter(mListAdapter);
        // initData relies on initView having already set mScoreList and mLoadMoreHelper, since
        // both are used here and in the callbacks.
        refresh();
    }

    /**
     * Does nothing until mFinanceService exists. Otherwise it resets the cursor to 1, so a later
     * loadMore asks for page 2.
     */
    private void refresh() {
        if (mFinanceService != null) {
            pageIndex = 1;
            HashMap<String, Object> options = new HashMap<>();
            options.put("start", pageIndex);
            mFinanceService.getCoinList(options, new Callback<ListResponse<UserCoin>>() {
                @Override
                public void success(ListResponse<UserCoin> userCoinListResponse, Response response) {
                    onRefreshCoinsResponse(userCoinListResponse, response);
                }

                private void onRefreshCoinsResponse(ListResponse<UserCoin> userCoinListResponse,
                                                    Response response) {
                    // A null response becomes a null list, which onRefreshSuccess treats as
                    // nothing more to load.
                    onRefreshSuccess(userCoinListResponse != null ? userCoinListResponse.data : null);
                }

                @Override
                public void failure(RetrofitError error) {
                    RetrofitHelper.handleError(error);
                }
            });
        }
    }

    /**
     * Any non-null list, even an empty one, replaces the adapter contents and reports success; a
     * null list, or a missing adapter, reports finish instead.
     */
    private void onRefreshSuccess(List<UserCoin> items) {
        if (mListAdapter != null && items != null) {
            mListAdapter.setItems(items);
            mListAdapter.notifyDataSetChanged();
            mLoadMoreHelper.onLoadSuccess();
        } else {
            mLoadMoreHelper.onLoadFinish();
        }

    }

    /**
     * Advances the cursor before the request. For example, after refresh leaves it at 1, the first
     * call sends start=2; if page 2 comes back empty, the cursor returns to 1 and the next call
     * asks for page 2 again.
     */
    private void loadMore() {
        pageIndex++;
        HashMap<String, Object> options = new HashMap<>();
        options.put("start", pageIndex);
        mFinanceService.getCoinList(options, new Callback<ListResponse<UserCoin>>() {
            @Override
            public void success(ListResponse<UserCoin> userCoinListResponse, Response response) {
                onLoadMoreCoinsResponse(userCoinListResponse, response);
            }

            private void onLoadMoreCoinsResponse(ListResponse<UserCoin> userCoinListResponse,
                                                 Response response) {
                onLoadMoreSuccess(userCoinListResponse != null ? userCoinListResponse.data : null);
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleError(error);
                onLoadMoreFail();
            }
        });
    }

    /**
     * Steps the cursor back so that the failed page is requested again on the next attempt.
     */
    private void onLoadMoreFail() {
        mLoadMoreHelper.onLoadFail();
        pageIndex--;
        if (pageIndex < 1) {
            pageIndex = 1;
        }
    }

    /**
     * A null or empty page counts as the end of the list: the helper is told loading has finished
     * and the cursor is moved back off the page that had no data.
     */
    private void onLoadMoreSuccess(List<UserCoin> items) {
        if (mListAdapter != null && items != null && !items.isEmpty()) {
            mListAdapter.addItems(items);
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
}
