/*
 * Shows the advisers returned by getUserAdvisers in a paged list. Page 1 loads when the view is
 * created and again on every resume, and the next page loads when the list is scrolled to its end.
 * getUserAdviserList sends each request, and the shared mRequestSeq counter makes it drop replies
 * that belong to an older refresh. onLoadSuccess and onLoadFail then update the adapter, the
 * load-more helper and pageIndex. A long press offers deletion for advisers whose status is 9 and
 * a complaint for the others, and a tap opens the adviser's profile. A receiver for outgoing-call
 * broadcasts stays registered from onCreate to onDestroy and only logs call events.
 */
package com.garrino.module.xiaosi.view;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garrino.app.base.view.BaseFragment;
import com.garrino.app.receiver.OutGoingCallReceiver;
import com.garrino.app.util.Logger;
import com.garrino.app.util.ToastUtil;
import com.garrino.app.widget.ContextMenu;
import com.garrino.module.common.api.FavoriteAdviserApi;
import com.garrino.module.common.api.UserMiscApi;
import com.garrino.module.common.core.ListViewLoadMoreHelper;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.ListResponse;
import com.garrino.module.common.model.UserAdviser;
import com.garrino.module.common.model.UserReportRequest;
import com.garrino.module.more.view.GarrinoShowActivity;
import com.garrino.module.xiaosi.core.PersonalAdviserListAdapter;
import com.garrino.xiaosi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PersonalAdviserListFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final String TAG ="PersonalAdviserListFragment";
    /**
     * First page number; pageIndex starts here, and refresh and a failed refresh return it to 1.
     */
    public static final int INDEX_START = 1;
    private PersonalAdviserListAdapter mAdapter;
    private FavoriteAdviserApi mAdviserService;
    private ListView mListView;
    private OutGoingCallReceiver mOutGoingCallReceiver;

    private ListViewLoadMoreHelper mLoadMoreHelper;

    private boolean isLoadMoreState = false;
    /**
     * Raised by each refresh or first load; load-more requests reuse the current value, so any new
     * refresh makes replies to earlier requests stale.
     */
    private int mRequestSeq = 0;

    private int pageIndex = INDEX_START;

    public static PersonalAdviserListFragment newInstance() {
        PersonalAdviserListFragment fragment = new PersonalAdviserListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logInfoTagged(TAG,"onCreate");
        // Registered on the host activity here and removed in onDestroy, so it lives as long as
        // the fragment.
        registerCallReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logInfoTagged(TAG,"onResume");
        // Reloads page 1 on every resume. On first display, onViewCreated's load takes sequence 1
        // and this refresh takes 2, so the reply to the first request is dropped.
        refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logInfoTagged(TAG,"onCreateView");
        View view=inflater.inflate(R.layout.activity_personal_adviser_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.logInfoTagged(TAG,"onViewCreated");
        initView();
        initData();
    }

    /**
     * Looks up views inside the fragment's root view, which exists only after onCreateView has
     * returned; that is why initView and initData run from onViewCreated.
     */
    protected View findViewById(int id) {
        return getView().findViewById(id);
    }
    protected void initView() {
        setTitleText(R.string.title_activity_personal_adviser_list);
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
        mAdapter = new PersonalAdviserListAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        getUserAdviserList();
    }

    private void registerCallReceiver(){
        // Only outgoing-call broadcasts match this filter; the handlers below only log numbers and
        // times.
        final IntentFilter callFilter = new IntentFilter("android.intent.action.NEW_OUTGOING_CALL");
        mOutGoingCallReceiver = new OutGoingCallReceiver() {

            @Override
            protected void onIncomingCallStarted(String number, long start) {
                //来电开始
                Logger.logInfo("onIncomingCallStarted >>" + number);
            }

            @Override
            protected void onOutgoingCallStarted(String number, long start) {
                Logger.logInfo("onOutgoingCallStarted >>"+ number);
            }

            @Override
            protected void onIncomingCallEnded(String number, long start, long end) {
                Logger.logInfo("onIncomingCallEnded >>"+ number +
                        "start >>"+ start);
            }
            @Override
            protected void onOutgoingCallEnded(String number, long start, long end) {
                Logger.logInfo("onOutgoingCallEnded >>"+ number +
                        "start >> "+ start);
                Logger.logInfo("onOutgoingCallEnded >>"+ number +
                        "end >> "+ end);
                // Logs the call's length as end minus start, in whatever units the receiver
                // passes.
                Logger.logInfo("onOutgoingCallEnded >>"+ number +
                        "time  >> "+ (end-start));
            }

            @Override
            protected void onMissedCall(String number, long start) {
                Logger.logInfo("onMissedCall >>"+ number);
            }

        };
        getActivity().registerReceiver(mOutGoingCallReceiver, callFilter);

    }

    private void unregisterReceiver(){
        // The null check skips unregistering when no receiver was created.
        if (mOutGoingCallReceiver!=null){
            getActivity().unregisterReceiver(mOutGoingCallReceiver);
        }

    }

    private void getUserAdviserList() {
        HashMap<String, Object> options = new HashMap<String, Object>();
        options.put("start", pageIndex);
        // Example: a refresh takes seq 1 and a load-more also sends 1, then another refresh takes
        // 2; both replies tagged 1 are then ignored in success and in failure.
        final int seq = isLoadMoreState ? mRequestSeq : ++mRequestSeq;
        mAdviserService.getUserAdvisers(options, new Callback<ListResponse<UserAdviser>>() {
            @Override
            public void success(ListResponse<UserAdviser> responseData, Response response) {
                if (seq != mRequestSeq)
                    return;
                ArrayList<UserAdviser> result = responseData.data;

                onLoadSuccess(result);
            }

            @Override
            public void failure(RetrofitError error) {
                if (seq != mRequestSeq)
                    return;
                RetrofitHelper.handleErrorInActivity(getActivity(), error, "请求失败，请查看网络");

                onLoadFail();
            }
        });
    }
    /**
     * Starts a page-1 request without clearing the shown items; they are replaced when the reply
     * arrives.
     */
    private void refresh() {
        isLoadMoreState=false;
        pageIndex = 1;
        getUserAdviserList();
    }

    private void loadMore() {
        // The page goes up before the request; onLoadFail or onLoadFinish moves it back if nothing
        // came.
        pageIndex++;
        isLoadMoreState=true;
        getUserAdviserList();
    }
    /**
     * A failed load-more steps pageIndex back one, never below 1, so the same page is asked for
     * again; a failed refresh resets it to 1.
     */
    private void onLoadFail() {
        mLoadMoreHelper.onLoadFail();
        if (isLoadMoreState){
            pageIndex--;
            if (pageIndex < 1) {
                pageIndex = 1;
            }
        }else{
            pageIndex=1;
        }
    }

    /**
     * Reached for an empty reply or a missing adapter. For a load-more it steps pageIndex back, so
     * the next load-more asks for that page again. Example: an empty page 3 sets pageIndex to 2.
     */
    private void onLoadFinish() {
        mLoadMoreHelper.onLoadFinish();
        if (isLoadMoreState){
            pageIndex--;
            if (pageIndex < 1) {
                pageIndex = 1;
            }
        }else{
            pageIndex=1;
        }
    }

    public void onLoadSuccess(List<UserAdviser> list) {
        // An empty load-more, or a missing adapter, leaves the shown items unchanged; an empty
        // refresh clears them.
        if (mAdapter != null && !list.isEmpty()) {
            if (isLoadMoreState){
                mAdapter.addItems(list);
            }else{
                mAdapter.setItems(list);
            }
            mAdapter.notifyDataSetChanged();
            // The helper is told that loading succeeded; the empty-reply path calls onLoadFinish
            // on it instead.
            mLoadMoreHelper.onLoadSuccess();
        } else {
            if (mAdapter != null && !isLoadMoreState) {
                mAdapter.setItems(list);
                mAdapter.notifyDataSetChanged();
            }
            onLoadFinish();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        final UserAdviser adviser = mAdapter.getItem(position);
        // A status of 9 offers deletion; any other status, or none, offers a complaint.
        if (adviser.status != null && adviser.status == 9) {
            final ContextMenu menu = new ContextMenu(getActivity(), new String[]{"删除"});
            menu.setItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                    menu.dismiss();
                    try {
                        // Exceptions from reading adviser.user.id or starting the request, such as
                        // a null user, are caught and shown as a toast.
                        delete(position, adviser.user.id);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.show("数据异常");
                    }


                }
            });
            menu.show(view);
        } else {
            final ContextMenu menu = new ContextMenu(getActivity(), new String[]{"投诉"});
            menu.setItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                    menu.dismiss();
                    complain(position);

                }
            });
            menu.show(view);
        }
        return true;
    }

    public void complain(int position) {
        try {
            UserReportRequest request = new UserReportRequest();
            // The report names the module "UserAdviser" with moduleId 0 and the user id of the row
            // at the given position; any exception while building or sending it is only printed.
            request.module = "UserAdviser";
            request.userId = mAdapter.getItem(position).user.id;
            request.content = "投诉Acme";
            request.moduleId = 0L;
            RetrofitHelper.getAdapter().create(UserMiscApi.class).complainAttitude(request, new retrofit.Callback<Object>() {
                @Override
                public void success(Object data, Response response) {
                    ToastUtil.show("投诉成功");
                    // hideProgress runs on both success and failure.
                    hideProgress();
                }


                @Override
                public void failure(RetrofitError error) {
                    RetrofitHelper.handleErrorWithMessage(error, "投诉失败，请重试！");
                    hideProgress();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void delete(final int position, long id) {
        mAdviserService.unfavoriteAdviser(id, new Callback<Object>() {
            @Override
            public void success(Object data, Response response) {
                // The row is removed by the position captured at long-press time. If the list
                // changed in the meantime, a different row can be removed. A screen left before
                // the reply has nothing to update.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.removeItem(position);
                        mAdapter.notifyDataSetChanged();
                    }
                });

            }

            @Override
            public void failure(RetrofitError error) {
                // On failure only the shared error handler runs, and the row stays in the list.
                RetrofitHelper.handleError(error);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UserAdviser adviser = mAdapter.getItem(position);
        // The profile opens only when both the adviser and its user are present.
        if (adviser != null && adviser.user != null) {
            GarrinoShowActivity.start(getActivity(), adviser.user.id);
        }
    }
}
