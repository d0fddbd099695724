/*
 * Lists one adviser's appraisals, with filter tabs and paging through ListViewLoadMoreHelper. The
 * first request starts in onCreate, before the view exists. onUpdateUi returns early while
 * getView() is null, and onViewCreated re-applies mAppraiseList once the list is there. A tab
 * change sets appraiseType and refreshes from page 1, and the helper's load-more callback advances
 * pageIndex and appends rows. pageIndex and isLoadMoreState are shared between each request and
 * its result; a failed or empty load-more steps the page back. CommentListAdapter binds each
 * AdviserAppraise into a CommentViewHolder row.
 */
package com.garrino.module.more.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garrino.app.application.APP;
import com.garrino.app.base.util.ImageUtils;
import com.garrino.app.base.util.PicassoManager;
import com.garrino.app.base.view.BaseFragment;
import com.garrino.module.common.api.AdviserAppraiseApi;
import com.garrino.module.common.core.CommonHolderAdapter;
import com.garrino.module.common.core.ListViewLoadMoreHelper;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.AdviserAppraise;
import com.garrino.module.common.model.ListResponse;
import com.garrino.xiaosi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 类描述：评论列表Fragment
 */
public class GarrinoCommentFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

    private ListView commentList;
    private RadioGroup commentTab;

    private CommentListAdapter mAdapter;

    //评价类型筛选，null 为全部
    private Integer appraiseType = null;

    private CommentListener mListener;

    private static final String ADVISER_ID = "adviser_id";
    private long adviserId;
    private AdviserAppraiseApi mAppraiseService;

    private ListViewLoadMoreHelper mLoadMoreHelper;

    /**
     * Holds only the latest response page, which can be null; the adapter keeps the accumulated
     * rows.
     */
    private List<AdviserAppraise> mAppraiseList = new ArrayList<AdviserAppraise>();

    /**
     * True while the latest request is a load-more. It picks append or replace in onUpdateUi, and
     * whether a failure rolls pageIndex back.
     */
    private boolean isLoadMoreState = false;

    /**
     * 1-based page number sent as "start".
     */
    private int pageIndex = 1;

    public GarrinoCommentFragment() {
    }

    public static GarrinoCommentFragment newInstance(long adviserId) {
        GarrinoCommentFragment fragment = new GarrinoCommentFragment();
        Bundle args = new Bundle();
        args.putLong(ADVISER_ID, adviserId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments adviserId stays 0.
        if (getArguments() != null) {
            adviserId = getArguments().getLong(ADVISER_ID);
        }
        // initData runs here so mAdapter exists before onCreateView attaches it to the list.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View views = inflater.inflate(R.layout.fragment_garrino_comment, container, false);
        initView(views);
        return views;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Covers a response that came back before the view was created.
        onUpdateUi(mAppraiseList);
    }

    private void requestList() {
        HashMap<String, Object> options = new HashMap<String, Object>();
        options.put("start", pageIndex);
        options.put("appraise", appraiseType);

        mAppraiseService.getAppraiseList(adviserId, options, new Callback<ListResponse<AdviserAppraise>>() {
            @Override
            public void success(ListResponse<AdviserAppraise> listResponse, Response response) {
                handleAppraiseList(listResponse, response);
            }

            private void handleAppraiseList(ListResponse<AdviserAppraise> listResponse, Response response) {
                // Replaces the stored page with the new data, even when it is null; onUpdateUi
                // then only ends the load.
                mAppraiseList = listResponse.data;
                onUpdateUi(mAppraiseList);
            }

            @Override
            public void failure(RetrofitError error) {
                // Rolls back the page before the error message is shown.
                onLoadFail();
                RetrofitHelper.handleErrorWithMessage(error, APP.getInstance().getString(R.string.network_error));
            }
        });
    }

    private void initView(View view) {
        commentList = (ListView) view.findViewById(R.id.commentList);
        commentTab = (RadioGroup) view.findViewById(R.id.commentTab);
        commentList.setAdapter(mAdapter);
        commentTab.setOnCheckedChangeListener(this);
        mLoadMoreHelper = new ListViewLoadMoreHelper(commentList);
        mLoadMoreHelper.setLoadMoreListener(new ListViewLoadMoreHelper.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
    }

    /**
     * Resets to page 1 in replace mode, so the adapter's rows are swapped out rather than appended
     * to.
     */
    private void refresh() {
        isLoadMoreState = false;
        pageIndex = 1;
        requestList();
    }

    private void loadMore() {
        // For example, page 2 becomes 3; if that request fails or returns no data, the page goes
        // back to 2.
        pageIndex++;
        //是否是加载更多状态
        isLoadMoreState = true;
        requestList();
    }

    private void onLoadFail() {
        if (mLoadMoreHelper != null) {
            mLoadMoreHelper.onLoadFail();
            //分页恢复
            if (isLoadMoreState) {
                pageIndex--;
                // Clamps at the first page.
                if (pageIndex < 1) {
                    pageIndex = 1;
                }
            }
        }
    }

    /**
     * Used when no data came back. In load-more mode it also steps the page back, so the next
     * load-more asks for the same page again.
     */
    private void onLoadFinish() {
        if (mLoadMoreHelper != null) {
            mLoadMoreHelper.onLoadFinish();
            //分页恢复
            if (isLoadMoreState) {
                pageIndex--;
                if (pageIndex < 1) {
                    pageIndex = 1;
                }
            }
        }
    }

    private void initData() {
        mAppraiseService = RetrofitHelper.getAdapter().create(AdviserAppraiseApi.class);
        mAdapter = new CommentListAdapter(getActivity());
        requestList();
    }

    private void onUpdateUi(List<AdviserAppraise> data) {
        //视图尚未创建
        if (getView() == null) {
            return;
        }
        if (mAppraiseList == null || mAdapter == null) {
            onLoadFinish();
            return;
        }
        // A load-more appends the page; a refresh or first load replaces all rows.
        if (isLoadMoreState) {
            mAdapter.addItems(data);
        } else {
            mAdapter.setItems(data);
        }
        mAdapter.notifyDataSetChanged();
        mLoadMoreHelper.onLoadSuccess();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface CommentListener {
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Good sets the filter to 1, bad to -1, and all to null; each then reloads from page 1.
        // Other ids are ignored.
        switch (checkedId) {
            case R.id.commentAll:
                appraiseType = null;
                refresh();
                break;
            case R.id.commentGood:
                appraiseType = 1;
                refresh();
                break;
            case R.id.commentBad:
                appraiseType = -1;
                refresh();
                break;
        }
    }

    public static class CommentListAdapter extends CommonHolderAdapter<AdviserAppraise, CommentViewHolder> {

        public CommentListAdapter(Context context) {
            super(context);
        }

        @Override
        public CommentViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
            // Inflates from the parent's context instead of the passed inflater, without attaching
            // to the parent.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_garrino_comment, parent, false);
            return new CommentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CommentViewHolder holder, int position) {
            AdviserAppraise info = getItem(position);
            // Rows without user info show the default avatar and empty name, content and time text.
            if (info == null || info.userShareInfo == null) {
                // Cancels any pending Picasso load on the reused row, so an earlier avatar cannot
                // arrive over the default image.
                PicassoManager.getPicasso().cancelRequest(holder.avatarView);
                holder.avatarView.setImageResource(R.drawable.bg_avatar_default);
                holder.userNameText.setText("");
                holder.contentText.setText("");
                holder.timeText.setText("");
                return;
            }
            // Loads the avatar URL cropped, with the default avatar as placeholder.
            ImageUtils.displayUrlCropped(info.userShareInfo.avatar, holder.avatarView, R.drawable.bg_avatar_default);
            holder.userNameText.setText(info.userShareInfo.uname);
            holder.contentText.setText(info.content);
            holder.timeText.setText(info.createTime);
        }
    }

    /**
     * Caches the four row views found once per inflated row.
     */
    static class CommentViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatarView;
        public TextView userNameText;
        public TextView timeText;
        public TextView contentText;

        public CommentViewHolder(View view) {
            super(view);

            avatarView = (ImageView) view.findViewById(R.id.avatar);
            userNameText = (TextView) view.findViewById(R.id.userName);
            timeText = (TextView) view.findViewById(R.id.time);
            contentText = (TextView) view.findViewById(R.id.content);
        }
    }
}
