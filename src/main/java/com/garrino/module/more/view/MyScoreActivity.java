/*
 * Shows the user's score total and a paged score history. The total comes from the score response
 * itself, not from the session. refresh requests page 1, sets the total and replaces the list, and
 * loadMore, triggered through ListViewLoadMoreHelper, appends later pages. pageIndex is the shared
 * page cursor: it is advanced before each load-more request and stepped back, never below 1, on
 * failure or an empty page.
 */
package com.garrino.module.more.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.garrino.app.base.view.BaseActivity;
import com.garrino.module.common.api.FinanceApi;
import com.garrino.module.common.core.ListViewLoadMoreHelper;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.UserScore;
import com.garrino.module.more.core.MyScoreListAdapter;
import com.garrino.xiaosi.R;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyScoreActivity extends BaseActivity {

    private TextView mScoreTotalText;
    private ListView mScoreList;

    private FinanceApi mFinanceService;
    private MyScoreListAdapter mListAdapter;
    private ListViewLoadMoreHelper mLoadMoreHelper;

    /**
     * One-based page number, sent as the "start" option.
     */
    private int pageIndex = 1;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MyScoreActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_score);
    }

    @Override
    protected void initView() {
        setTitleText("我的积分");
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
        mFinanceService = RetrofitHelper.getAdapter().create(FinanceApi.class);
        mListAdapter = new MyScoreListAdapter(getBaseContext());
        mScoreList.setAdapter(mListAdapter);
        refresh();
    }

    /**
     * Does nothing until mFinanceService exists. It resets the cursor to 1 and sends start=1.
     */
    private void refresh() {
        if (mFinanceService != null) {
            pageIndex = 1;
            HashMap<String, Object> options = new HashMap<>();
            options.put("start", pageIndex);
            mFinanceService.getScore(options, new Callback<UserScore>() {
                @Override
                public void success(UserScore score, Response response) {
                    onRefreshScoreResponse(score, response);
                }

                private void onRefreshScoreResponse(UserScore score, Response response) {
                    // A null score leaves both the total and the list unchanged.
                    if (score != null) {
                        // The pattern groups digits in threes with the locale's separator. For
                        // example, a total of 1234567 becomes "1,234,567" in a locale that uses
                        // commas.
                        DecimalFormat df = new DecimalFormat(",###");
                        String scoreTotal = df.format(score.total);
                        mScoreTotalText.setText(getString(R.string.my_score, scoreTotal));
                        onRefreshSuccess(score.items);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    RetrofitHelper.handleError(error);
                }
            });
        }
    }

    /**
     * Replaces the adapter contents, even with an empty list; unlike the load-more path, it does
     * not touch the load-more helper.
     */
    private void onRefreshSuccess(List<UserScore.Item> items) {
        if(mListAdapter != null && items != null) {
            mListAdapter.setItems(items);
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Advances the cursor first. After refresh leaves it at 1, this sends start=2.
     */
    private void loadMore() {
        pageIndex++;
        HashMap<String, Object> options = new HashMap<>();
        options.put("start", pageIndex);
        mFinanceService.getScore(options, new Callback<UserScore>() {
            @Override
            public void success(UserScore score, Response response) {
                onLoadMoreScoreResponse(score, response);
            }

            private void onLoadMoreScoreResponse(UserScore score, Response response) {
                // A null score becomes a null list, which onLoadMoreSuccess treats as the end of
                // the data.
                onLoadMoreSuccess(score != null ? score.items : null);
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
     * A null or empty page reports finish and moves the cursor back; for example, an empty page 3
     * returns the cursor to 2.
     */
    private void onLoadMoreSuccess(List<UserScore.Item> items) {
        if(mListAdapter != null && items != null && !items.isEmpty()) {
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
