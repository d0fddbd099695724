/*
 * Shows the detail entries of one message category in a paged list; the category arrives as a
 * serialized Message extra. start() packs the Message into the intent and getIntentData() reads it
 * back. initView() wires the load-more helper, and initData() builds the API service and adapter
 * from the message's type and requests the first page. Pages are requested with a "start"
 * parameter holding pageIndex. refresh() resets it to 1 and replaces the list, while loadMore()
 * advances it and appends, stepping it back when a page fails or comes back empty so the same page
 * is asked for again.
 */
package com.garrino.module.message.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.util.StringUtils;
import com.garrino.module.common.api.MessageApi;
import com.garrino.module.common.core.ListViewLoadMoreHelper;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.ListResponse;
import com.garrino.module.common.model.Message;
import com.garrino.module.common.model.MessageDetail;
import com.garrino.module.message.core.MessageCategoryListAdapter;
import com.garrino.xiaosi.R;

import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MessageCategoryListActivity extends BaseActivity {

    /**
     * Intent extra key shared by start() and getIntentData().
     */
    private static final String EXTRA_MESSAGE = "Message";

    private ListViewLoadMoreHelper mLoadMoreHelper;

    private ListView mMessageListView;

    private MessageApi mMessageService;

    private MessageCategoryListAdapter mListAdapter;

    private Message mMessage;

    /**
     * 1-based page number sent as the "start" parameter; it is never kept below 1.
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the extra first; after this call mMessage is non-null even when the intent carried
        // nothing usable.
        getIntentData();
        setContentView(R.layout.activity_message_category_list);
    }

    @Override
    protected void initView() {
        mMessageListView = (ListView) findViewById(R.id.messageList);
        mLoadMoreHelper = new ListViewLoadMoreHelper(mMessageListView);
        // Reaching the end of the list through the helper triggers loadMore().
        mLoadMoreHelper.setLoadMoreListener(new ListViewLoadMoreHelper.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
    }

    @Override
    protected void initData() {
        // nullToEmpty keeps the title non-null when the Message has none, as with the empty
        // fallback object.
        setTitleText(StringUtils.nullToEmpty(mMessage.title));
        mMessageService = RetrofitHelper.getAdapter().create(MessageApi.class);
        // The adapter gets the category type, and the same type selects which details the API
        // returns.
        mListAdapter = new MessageCategoryListAdapter(this, mMessage.type);
        mMessageListView.setAdapter(mListAdapter);
        refresh();
    }

    public static void start(Context context, Message message) {
        Intent starter = new Intent(context, MessageCategoryListActivity.class);
        starter.putExtra(EXTRA_MESSAGE, message);
        context.startActivity(starter);
    }

    private void getIntentData() {
        // Catches any exception from the extra lookup or the cast to Message, leaving mMessage
        // null so the fallback below applies.
        try {
            mMessage = (Message) getIntent().getSerializableExtra(EXTRA_MESSAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no valid extra, an empty Message is used so later field reads don't hit null, and
        // onDataException() is invoked.
        if (mMessage == null) {
            mMessage = new Message();
            onDataException();
        }
    }

    private void refresh() {
        // A refresh always restarts at the first page.
        pageIndex = 1;
        HashMap<String, Object> params = new HashMap<>();
        params.put("start", pageIndex);
        mMessageService.getMessageDetails(mMessage.type, params, new Callback<ListResponse<MessageDetail>>() {
            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleError(error);
            }

            @Override
            public void success(ListResponse<MessageDetail> messageResponse, Response response) {
                // Hands over the page's list, which may be null.
                onRefreshSuccess(messageResponse.data);
            }
        });
    }

    private void onRefreshSuccess(List<MessageDetail> data) {
        // Any non-null list replaces the adapter contents, even an empty one; a null list only
        // tells the helper that loading has finished.
        if (mListAdapter != null && data != null) {
            mListAdapter.setItems(data);
            mListAdapter.notifyDataSetChanged();
            mLoadMoreHelper.onLoadSuccess();
        } else {
            mLoadMoreHelper.onLoadFinish();
        }
    }

    private void loadMore() {
        // Advances before the request so the callback knows which page was asked for; from page 2,
        // for example, this requests "start"=3.
        pageIndex++;
        HashMap<String, Object> params = new HashMap<>();
        params.put("start", pageIndex);
        mMessageService.getMessageDetails(mMessage.type, params, new Callback<ListResponse<MessageDetail>>() {
            @Override
            public void success(ListResponse<MessageDetail> messageResponse, Response response) {
                onLoadMoreSuccess(messageResponse.data);
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleError(error);
                // Besides the shared error handling, the helper is told the load failed and the
                // page number is stepped back.
                onLoadMoreFail();
            }
        });
    }

    private void onLoadMoreFail() {
        mLoadMoreHelper.onLoadFail();
        // Undoes the increment from loadMore(), so a retry asks for the same page; failing on page
        // 3, for example, returns pageIndex to 2.
        pageIndex--;
        if (pageIndex < 1) {
            pageIndex = 1;
        }
    }

    private void onLoadMoreSuccess(List<MessageDetail> data) {
        // A null or empty page means there is no more data.
        if (mListAdapter != null && data != null && !data.isEmpty()) {
            mListAdapter.addItems(data);
            mListAdapter.notifyDataSetChanged();
            mLoadMoreHelper.onLoadSuccess();
        } else {
            mLoadMoreHelper.onLoadFinish();
            // The empty page is not counted, so pageIndex returns to the last page that had items;
            // the clamp keeps it at least 1.
            pageIndex--;
            if (pageIndex < 1) {
                pageIndex = 1;
            }
        }
    }
}
