/*
 * Lists the user's message categories with load-more paging and opens the one tapped. The first
 * request starts in onCreate, before any view exists. Its response is stored in mMessageList, and
 * onUpdateUi() applies data only when getView() is non-null; onViewCreated() then replays the
 * stored list. Shared state in pageIndex and isLoadMoreState tells each callback whether to
 * replace or append and whether to roll the page back. On a replace, an extra entry of type 99 is
 * appended, and tapping it opens the chat conversation list instead of a category screen.
 */
package com.garrino.module.message.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garrino.app.base.view.BaseFragment;
import com.garrino.module.common.api.MessageApi;
import com.garrino.module.common.core.ListViewLoadMoreHelper;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.ListResponse;
import com.garrino.module.common.model.Message;
import com.garrino.module.message.core.MessageListAdapter;
import com.garrino.module.message.easeim.EaseImHelper;
import com.garrino.xiaosi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MessageCenterFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private ListViewLoadMoreHelper mLoadMoreHelper;

    private ListView mMessageListView;

    private MessageApi mMessageService;

    private MessageListAdapter mListAdapter;

    /**
     * 1-based page number sent as "start"; it is clamped at 1 when rolled back.
     */
    private int pageIndex = 1;

    /**
     * Set by loadMore() and cleared by refresh(); tells the shared callbacks whether the last
     * request appended a page.
     */
    private boolean isLoadMoreState = false;

    /**
     * Latest list from a successful request, kept for onViewCreated() when the response arrives
     * before the view exists.
     */
    private List<Message> mMessageList = new ArrayList<>();

    public static MessageCenterFragment newInstance() {
        MessageCenterFragment fragment = new MessageCenterFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading starts here, before onCreateView, so the adapter already exists when initView()
        // attaches it to the list.
        initData();
    }

    private void initData() {
        mMessageService = RetrofitHelper.getAdapter().create(MessageApi.class);
        mListAdapter = new MessageListAdapter(getActivity());
        requestList();
    }

    private void requestList() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("start", pageIndex);
        mMessageService.getMessages(params, new Callback<ListResponse<Message>>() {
            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleError(error);
                onLoadFail();
            }

            @Override
            public void success(ListResponse<Message> messageResponse, Response response) {
                // Stored before onUpdateUi so the data survives if the view has not been created
                // yet.
                mMessageList = messageResponse.data;
                onUpdateUi(messageResponse.data);
            }
        });
    }

    private void refresh() {
        isLoadMoreState = false;
        pageIndex = 1;
        requestList();
    }

    private void loadMore() {
        pageIndex++;
        isLoadMoreState = true;
        requestList();
    }

    private void onLoadFail() {
        // Without a view the helper may not exist yet, so nothing is done.
        if (getView() != null) {
            mLoadMoreHelper.onLoadFail();
            // Only a failed load-more rolls the page back; failing on page 2, for example, returns
            // pageIndex to 1.
            if (isLoadMoreState) {
                pageIndex--;
                if (pageIndex < 1) {
                    pageIndex = 1;
                }
            }
        }
    }

    private void onLoadFinish() {
        mLoadMoreHelper.onLoadFinish();
        if (isLoadMoreState) {
            pageIndex--;
            if (pageIndex < 1) {
                pageIndex = 1;
            }
        }
    }

    public void onUpdateUi(List<Message> data) {
        if (getView() != null) {
            // On a refresh any non-null list is accepted, but on load-more an empty page is
            // treated as the end of the list.
            if (mListAdapter != null && data != null && !(isLoadMoreState && data.isEmpty())) {
                if (isLoadMoreState) {
                    mListAdapter.addItems(data);
                } else {
                    // Extra entry that opens the chat conversation list
                    Message conversation = new Message();
                    conversation.type = 99;
                    conversation.content = "点击查看会话消息";
                    conversation.title = "会话消息";
                    // The unread count is read from the chat helper when the list is built, and it
                    // also serves as the unread value.
                    conversation.count = EaseImHelper.getTotalUnreadCount();
                    conversation.unread = conversation.count;
                    // Appended to the response list itself, so the entry sits after the server
                    // categories.
                    data.add(conversation);
                    mListAdapter.setItems(data);
                }
                mListAdapter.notifyDataSetChanged();
                mLoadMoreHelper.onLoadSuccess();
            } else {
                // An empty load-more page ends the list. Reached only inside the getView() check,
                // so mLoadMoreHelper exists here.
                onLoadFinish();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_user_message, container, false);
        initView(root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Replays the list from the first request if it has already arrived. Otherwise the empty
        // initial list is shown with only the conversation entry, and the callback fills it in
        // later.
        onUpdateUi(mMessageList);
    }

    private void initView(View root) {
        mMessageListView = (ListView) root.findViewById(R.id.messageList);
        // mListAdapter was created in onCreate, so it can be attached here before any data
        // arrives.
        mMessageListView.setAdapter(mListAdapter);
        mMessageListView.setOnItemClickListener(this);
        mLoadMoreHelper = new ListViewLoadMoreHelper(mMessageListView);
        mLoadMoreHelper.setLoadMoreListener(new ListViewLoadMoreHelper.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Message message = mListAdapter.getItem(position);
        if (message != null) {
            try {
                // Clears the unread mark on the model and hides the badge in the row; the try
                // keeps a row without that view from stopping the click.
                message.unread = 0;
                view.findViewById(R.id.newMsgTag).setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Type 99 marks the conversation entry built in onUpdateUi.
            if (99 == message.type) {
                EaseImHelper.openConversationList(getActivity());
            } else {
                try {
                    MessageCategoryListActivity.start(getActivity(), message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
