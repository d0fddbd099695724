/*
 * Shows one tab's list of questions, chosen by the tab index passed to newInstance, with category
 * and status filters, pull-to-refresh and paged load-more. onCreate picks the status options and
 * adapter mode for the tab, initView wires the list, selectors, load-more helper and pull frame,
 * and initData fills the selectors and starts the first refresh. Every load goes through
 * requestData, which sends the tab's request with the current filters and page; its callback ends
 * in onLoadSuccess or onLoadFail. The flags isLoading, isRefresh, isLoadMoreState and
 * pendingRefresh, shared by these methods, keep a refresh and a load-more from running at once and
 * queue a refresh asked for during a load-more.
 */
package com.garrino.module.xiaosi.view;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garrino.app.database.CategoryDao;
import com.garrino.app.util.Logger;
import com.garrino.app.util.ToastUtil;
import com.garrino.app.base.view.BaseFragment;
import com.garrino.app.widget.ContextMenu;
import com.garrino.app.widget.GalleryLayoutManager;
import com.garrino.app.widget.SpinnerSelectorView;
import com.garrino.module.common.api.AdviserQuestionApi;
import com.garrino.module.common.api.QuestionApi;
import com.garrino.module.common.core.ListViewLoadMoreHelper;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.ListResponse;
import com.garrino.module.common.model.Question;
import com.garrino.module.common.model.SingleRequest;
import com.garrino.module.common.model.WheelItem;
import com.garrino.module.xiaosi.core.QuestionListAdapter;
import com.garrino.xiaosi.R;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 描述：问题列表
 **/
public class QuestionListFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, SpinnerSelectorView.OnSelectedChangeListener {
    /**
     * Bundle key that newInstance writes and onCreate reads back into tabIndex.
     */
    private static final String TAB_INDEX = "tabIndex";
    /**
     * Each tab value decides the status options, the adapter mode, which request requestData
     * sends, whether long-press delete is offered and which delete call is used.
     */
    public static final int TAB_XIAOSI_CHARGE_ALL_QUESTION = 0; // 有偿全部问题
    public static final int TAB_XIAOSI_CHARGE_RESERVE_QUESTION = 1; // 有偿保留问题
    public static final int TAB_GARRINO_FREE_QUESTION = 2; // 免费问题
    public static final int TAB_GARRINO_MY_FREE_ANSWER_QUESTION = 3; // 我回答的免费问题
    public static final int TAB_GARRINO_CHARGE_QUESTION = 4; // 有偿问题
    public static final int TAB_GARRINO_PUSH_TO_ME = 5; // 推向我的有偿问题
    public static final int TAB_GARRINO_MY_CHARGE_ANSWER_QUESTION = 6; // 我回答的有偿问题
    public static final int TAB_XIAOSI_CUSTOMIZE_ALL = 7; // 小私定制全部
    public static final int TAB_XIAOSI_CUSTOMIZE_RESERVE = 8; // 小私定制我的
    public static final int TAB_GARRINO_ALL_CUSTOMIZE = 9; // 讯答定制全部
    public static final int TAB_GARRINO_CUSTOMIZE_PUSH_TO_ME = 10; // 定制推向我的
    public static final int TAB_GARRINO_MY_CUSTOMIZE = 11; // 我的定制

    private static final String TAG = "FreeQuestionFragment";
    private ListView mListView;
    private int tabIndex; // 当前标签页，取值为 TAB_* 常量

    private int ITEM_LEFT_TO_LOAD_MORE = 1; // 剩余1项就载入更多
    private RecyclerView.LayoutManager mLayoutManager; // 布局管理器

    private QuestionListAdapter mAdapter;

    /**
     * Set by onSelectedChange, which turns an item code of Integer.MAX_VALUE into null; the value
     * is put as is into the "category" request parameter.
     */
    private Integer mCategoryCode = null; // 类别code，null标识不限
    private Integer mStatusCode = null; // 状态code，null标识不限

    // 类别和状态选择器的数据
    private List<WheelItem> mCategoryDataList;
    private List<WheelItem> mStatusDataList;

    /**
     * Sent as the "start" parameter; refreshData resets it to 1, loadMore adds one, and a failed
     * or empty load-more takes it back by one, never below 1.
     */
    private int pageIndex = 1; // 当前页码
    /**
     * True from loadMore until updateLoadStatusFail or updateLoadStatusSuccess clears it; also
     * picks append over replace in onLoadSuccess.
     */
    private boolean isLoadMoreState = false; // 是否处于加载更多的状态
    /**
     * Set by refreshData and loadMore and cleared when the response arrives, so a second request
     * is not started while one is out.
     */
    private boolean isLoading = false; // 操作不能并发
    /**
     * True from refreshData until the response comes back; loadMore refuses to start while it is
     * set.
     */
    private boolean isRefresh = false; // 标识是否正在刷新数据
    /**
     * Records a refresh asked for during a load-more so it can run once that load-more ends.
     */
    private boolean pendingRefresh = false;

    /**
     * 下拉刷新
     */
    private PtrFrameLayout mPtrFrame;
    /**
     * 加载更多
     */
    private ListViewLoadMoreHelper mLoadMoreHelper;

    /**
     * 类别选择器
     */
    private SpinnerSelectorView mCategorySelector;

    /**
     * 状态选择器
     */
    private SpinnerSelectorView mStatueSelector;

    /**
     * The adviser service serves answered and pushed lists and cancelling; the question service
     * serves user and public lists and deleting.
     */
    private AdviserQuestionApi mAnswerService; // 服务
    private QuestionApi mQuestionService; // 服务

    /**
     * Factory that stores the tab in the arguments, so onCreate can read it back when the fragment
     * is recreated.
     */
    public static QuestionListFragment newInstance(int tab) {
        QuestionListFragment fragment = new QuestionListFragment();
        Bundle args = new Bundle();
        args.putInt(TAB_INDEX, tab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key gives -1, which matches no tab: the default status list and adapter
            // mode 2 are used and requestData sends no request.
            tabIndex = getArguments().getInt(TAB_INDEX, -1);
        }

        mLayoutManager = new GalleryLayoutManager(getActivity(), 1, false);
        mAnswerService = RetrofitHelper.getAdapter().create(AdviserQuestionApi.class);
        mQuestionService = RetrofitHelper.getAdapter().create(QuestionApi.class);

        mCategoryDataList = new ArrayList<>();
        // Categories come from the local database; on SQLException the list stays empty and the
        // category selector gets no items.
        try {
            mCategoryDataList.addAll(CategoryDao.getFirstCategories());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Default status list, kept for the tabs no case below names, that is 2, 4, 9 and any
        // unknown index.
        mStatusDataList = Question.getAllStatus();
        switch (tabIndex){
            case TAB_XIAOSI_CHARGE_ALL_QUESTION:
            case TAB_XIAOSI_CHARGE_RESERVE_QUESTION:
                mStatusDataList = Question.getXiaosiChargeStatusList();
                break;
            case TAB_GARRINO_MY_FREE_ANSWER_QUESTION:
                mStatusDataList = Question.getFreeQuestionStatusList();
                break;
            case TAB_GARRINO_MY_CHARGE_ANSWER_QUESTION:
            case TAB_GARRINO_PUSH_TO_ME:
                mStatusDataList = Question.getGarrinoChargeStatusList();
                break;
            case TAB_XIAOSI_CUSTOMIZE_ALL:
            case TAB_XIAOSI_CUSTOMIZE_RESERVE:
                mStatusDataList = Question.getCustomizeStatusList();
                break;
            case TAB_GARRINO_CUSTOMIZE_PUSH_TO_ME:
            case TAB_GARRINO_MY_CUSTOMIZE:
                mStatusDataList = Question.getMyCustomizeStatusList();
                break;
        }

        // Xiaosi tabs use adapter mode 1; all Garrino tabs use mode 2.
        if(tabIndex == TAB_XIAOSI_CHARGE_ALL_QUESTION || tabIndex == TAB_XIAOSI_CHARGE_RESERVE_QUESTION || tabIndex == TAB_XIAOSI_CUSTOMIZE_RESERVE || tabIndex == TAB_XIAOSI_CUSTOMIZE_ALL){
            mAdapter = new QuestionListAdapter(getActivity(), 1);
        }else {
            mAdapter = new QuestionListAdapter(getActivity(), 2);
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question_list, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.logInfoTagged(TAG, "onViewCreated");
        initData();
    }

    private void initView(View view) {
        mListView = (ListView) view.findViewById(R.id.listView);
        mListView.setOnItemClickListener(this);

        // Long-press delete is offered only on these five tabs; the others get item clicks only.
        if(tabIndex == TAB_XIAOSI_CHARGE_ALL_QUESTION || tabIndex == TAB_XIAOSI_CHARGE_RESERVE_QUESTION  || tabIndex == TAB_GARRINO_PUSH_TO_ME || tabIndex == TAB_GARRINO_MY_FREE_ANSWER_QUESTION || tabIndex == TAB_GARRINO_MY_CHARGE_ANSWER_QUESTION ){
            mListView.setOnItemLongClickListener(this);
        }

        mCategorySelector = (SpinnerSelectorView) view.findViewById(R.id.categorySelector);
        mStatueSelector = (SpinnerSelectorView) view.findViewById(R.id.statusSelector);
        mCategorySelector.setOnSelectedChangeListener(this);
        mStatueSelector.setOnSelectedChangeListener(this);

        // The helper calls loadMore when the list needs its next page; its onLoadFail and
        // onLoadFinish end that state.
        mLoadMoreHelper = new ListViewLoadMoreHelper(mListView);
        mLoadMoreHelper.setLoadMoreListener(new ListViewLoadMoreHelper.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });

        mPtrFrame = (PtrFrameLayout) view.findViewById(R.id.ptrFrame);
        // Pulling down or refresh() reaches refreshData through onRefreshBegin.
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Lets the pull start only when the list content can be pulled down, per the
                // library's default check.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        mPtrFrame.addPtrUIHandler(new PtrUIHandler() {
            @Override
            public void onUIReset(PtrFrameLayout ptrFrameLayout) {

                // Runs when the header has gone back, so it re-enables the selectors that
                // refreshData disabled; status stays disabled on the three public tabs where
                // initData fixed it.
                mCategorySelector.setEnabled(true);
                if(tabIndex == TAB_GARRINO_FREE_QUESTION || tabIndex == TAB_GARRINO_CHARGE_QUESTION || tabIndex == TAB_GARRINO_ALL_CUSTOMIZE){
                    mStatueSelector.setEnabled(false);
                }else {
                    mStatueSelector.setEnabled(true);
                }
            }

            @Override
            public void onUIRefreshPrepare(PtrFrameLayout ptrFrameLayout) {

            }

            @Override
            public void onUIRefreshBegin(PtrFrameLayout ptrFrameLayout) {

            }

            @Override
            public void onUIRefreshComplete(PtrFrameLayout ptrFrameLayout) {

            }

            @Override
            public void onUIPositionChange(PtrFrameLayout ptrFrameLayout, boolean underTouch, byte status, PtrIndicator ptrIndicator) {

            }
        });
    }

    private void initData() {
        if (getView() != null) {

            // The adapter is attached before any data arrives, so onLoadSuccess only has to change
            // its items.
            mListView.setAdapter(mAdapter);

            mCategorySelector.setDataSource(mCategoryDataList);
            mStatueSelector.setDataSource(mStatusDataList);

            // On these public tabs the status filter is fixed at 2 and the selector is locked, so
            // each request sends that status.
            if(tabIndex == TAB_GARRINO_FREE_QUESTION || tabIndex == TAB_GARRINO_CHARGE_QUESTION  || tabIndex == TAB_GARRINO_ALL_CUSTOMIZE){
                mStatusCode = 2;
                mStatueSelector.setEnabled(false);
                mStatueSelector.setSelectedItem(mStatusCode);
            }

            // The pushed-to-me tab starts with status 2 selected but leaves the selector usable.
            if(tabIndex == TAB_GARRINO_PUSH_TO_ME){
                mStatusCode = 2;
                mStatueSelector.setSelectedItem(mStatusCode);
            }

            // First load of the list, made once the views and filters are set.
            refresh();
        }
    }

    private void requestData() {
        // Tab to request: own lists and the reserve flag go to getQuestionList, public lists to
        // getFreeQuestionList, answered lists to getReplyQuestionList, pushed lists to
        // getPushToMeQuestionList.
        switch (tabIndex){
            case TAB_XIAOSI_CHARGE_ALL_QUESTION:
                getQuestionList(Question.TYPE_CHARGE_QUESTION, null);
                break;
            case TAB_XIAOSI_CHARGE_RESERVE_QUESTION:
                getQuestionList(Question.TYPE_CHARGE_QUESTION, true);
                break;
            case TAB_GARRINO_FREE_QUESTION:
                getFreeQuestionList(Question.TYPE_FREE_QUESTION);
                break;
            case TAB_GARRINO_MY_FREE_ANSWER_QUESTION:
                getReplyQuestionList(Question.TYPE_FREE_QUESTION);
                break;
            case TAB_GARRINO_CHARGE_QUESTION:
                getFreeQuestionList(Question.TYPE_CHARGE_QUESTION);
                break;
            case TAB_GARRINO_PUSH_TO_ME:
                getPushToMeQuestionList(Question.TYPE_CHARGE_QUESTION);
                break;
            case TAB_GARRINO_MY_CHARGE_ANSWER_QUESTION:
                getReplyQuestionList(Question.TYPE_CHARGE_QUESTION);
                break;
            case TAB_XIAOSI_CUSTOMIZE_ALL:
                getQuestionList(Question.TYPE_CUSTOMIZE, null);
                break;
            case TAB_XIAOSI_CUSTOMIZE_RESERVE:
                getQuestionList(Question.TYPE_CUSTOMIZE, true);
                break;
            case TAB_GARRINO_ALL_CUSTOMIZE:
                getFreeQuestionList(Question.TYPE_CUSTOMIZE);
                break;
            case TAB_GARRINO_CUSTOMIZE_PUSH_TO_ME:
                getPushToMeQuestionList(Question.TYPE_CUSTOMIZE);
                break;
            case TAB_GARRINO_MY_CUSTOMIZE:
                getReplyQuestionList(Question.TYPE_CUSTOMIZE);
                break;
        }
    }

    /**
     * 获取用户回答过的问题列表
     */
    private void getReplyQuestionList(int type){
        HashMap<String,Object> params = new HashMap<>();
        params.put("type", type);
        params.put("category", mCategoryCode);
        params.put("status", mStatusCode);
        params.put("start", pageIndex);
        // Each response goes to onLoadSuccess and each error to onLoadFail, which clear the
        // loading flags in both cases.
        mAnswerService.getAnswerList(params, new Callback<ListResponse<Question>>() {
            @Override
            public void success(ListResponse<Question> questionListResponse, Response response) {
                handleSuccess(questionListResponse, response);
            }

            public void handleSuccess(ListResponse<Question> questionListResponse, Response response){
                ArrayList<Question> questions = questionListResponse.data;
                onLoadSuccess(questions);
            }
            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleError(error);
                onLoadFail();
            }
        });
    }

    /**
     * 获取用户推向我的专家咨询问题
     */
    private void getPushToMeQuestionList(int type){
        HashMap<String,Object> params = new HashMap<>();
        params.put("type", type);
        params.put("category", mCategoryCode);
        params.put("status", mStatusCode);
        params.put("start", pageIndex);
        mAnswerService.getAdviserQuestions(params, new Callback<ListResponse<Question>>() {
            @Override
            public void success(ListResponse<Question> questionListResponse, Response response) {
                handleSuccess(questionListResponse, response);
            }

            public void handleSuccess(ListResponse<Question> questionListResponse, Response response){
                ArrayList<Question> questions = questionListResponse.data;
                onLoadSuccess(questions);
            }
            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleError(error);
                onLoadFail();
            }
        });
    }

    /**
     * 获取专家咨询问题
     */
    private void getFreeQuestionList(int type){
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("category", mCategoryCode);
        params.put("status", mStatusCode);
        params.put("start", pageIndex);
        // Only the public list asks for an order, by creation time.
        params.put("orderby", Question.ORDER_BY_CREATE_TIME);
        mQuestionService.getPublicQuestions(params, new Callback<ListResponse<Question>>() {
            @Override
            public void success(ListResponse<Question> questionListResponse, Response response) {
                handleSuccess(questionListResponse, response);
            }

            public void handleSuccess(ListResponse<Question> questionListResponse, Response response){
                ArrayList<Question> questions = questionListResponse.data;
                onLoadSuccess(questions);
            }
            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleError(error);
                onLoadFail();
                mLoadMoreHelper.onLoadFail();
            }
        });

    }

    /**
     * 获取用户个人的问题列表
     */
    private void getQuestionList(int type, Boolean isReserve){
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("category", mCategoryCode);
        // Null for the "all" tabs and true for the reserve tabs, which share the same request.
        params.put("is_reserve", isReserve);
        params.put("status", mStatusCode);
        params.put("start", pageIndex);
        mQuestionService.getUserQuestions(params, new Callback<ListResponse<Question>>() {
            @Override
            public void success(ListResponse<Question> questionListResponse, Response response) {
                handleSuccess(questionListResponse,response);
            }

            public void handleSuccess(ListResponse<Question> questionListResponse, Response response){
                ArrayList<Question> questions = questionListResponse.data;
                onLoadSuccess(questions);
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleError(error);
                onLoadFail();
            }
        });
    }

    /**
     * 使用刷新控件的Refresh方法触发
     */
    public void refresh() {
        // autoRefresh puts the frame into refreshing, which calls onRefreshBegin and so
        // refreshData; selector changes and deletes reload this way too.
        mPtrFrame.autoRefresh(); // 触发刷新
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // A pull-to-refresh during load more is queued and runs once the load more has finished.
        // refreshComplete retracts the header so it does not stay stuck open.
        if (isLoadMoreState) { // 正在加载更多 取消刷新动作
            pendingRefresh = true;
            mPtrFrame.refreshComplete(); // 缩回刷新 View
            return;
        }
        // A refresh already running is not started again.
        if (isLoading) {
            return;
        }
        // Both selectors stay disabled until onUIReset, so the filters cannot change while a
        // request that uses them is out.
        mCategorySelector.setEnabled(false);
        mStatueSelector.setEnabled(false);
        isLoading = true;
        // 正式开始请求数据
        isRefresh = true;
        pageIndex = 1; // 回到第一页
        // The list is cleared before the request, so a failed or empty refresh leaves it empty;
        // the next line scrolls back to the top.
        mAdapter.clearItem();
        mListView.setSelectionAfterHeaderView();
        requestData();
    }

    /**
     * 载入更多数据
     */
    private void loadMore() {
        // A refresh owns the list, so the helper is told the load-more failed and no request is
        // sent.
        if (isRefresh) { // 正在刷新 取消加载更多
            mLoadMoreHelper.onLoadFail();
            return;
        }

        // With pageIndex 1, the first load-more asks for page 2; pageIndex is raised before
        // requestData reads it.
        if (!isLoading) { // 不在载入中的时候 才需要加载数据
            isLoading = true;
            // 正式开始请求数据
            pageIndex++;

            isLoadMoreState = true;
            requestData();
        }
    }

    /**
     * 加载失败 无论刷新可是加载更多
     * 只设置节制标识和pageIndex字段 以及改变刷新/更多动画状态
     * 不做界面数据处理
     */
    private void onLoadFail() {
        // Resets the page and flags first, then ends the refresh or load-more animation and runs
        // any queued refresh.
        loadDataFail();
        updateLoadStatusFail();
    }

    /**
     * 载入失败相关
     */
    private void loadDataFail() {
        isLoading = false;
        // Example: pageIndex went from 3 to 4 for a load-more that failed, so it goes back to 3
        // and the next attempt asks for page 4 again.
        if (isLoadMoreState) { // 加载更多的时候，失败则 pageIndex置回之前的数值
            pageIndex--;
            // 不小于第一页
            if (pageIndex < 1)
                pageIndex = 1;
        }
    }

    /**
     * 请求结束相关
     */
    private void updateLoadStatusFail() {
        // isRefresh and isLoadMoreState are not both set, so one branch ends whichever load was
        // running.
        if (isRefresh) {
            mPtrFrame.refreshComplete(); // 关闭动画
            isRefresh = false;
        } else {
            isLoadMoreState = false;
            mLoadMoreHelper.onLoadFail(); // 关闭加载更多的动画
            // The queued refresh runs only here, after isLoadMoreState was cleared, so refreshData
            // does not queue it again.
            if (pendingRefresh) {
                pendingRefresh = false;
                refreshData();
            }
        }
    }

    /**
     * 加载成功 无论刷新可是加载更多
     *
     * @param data 新获取的数据列表
     */
    public void onLoadSuccess(List<Question> data) {
        isLoading = false;
        // An empty page means there is no more data: loadDataFail takes back the page raised by a
        // load-more, so page 4 being empty leaves pageIndex at 3.
        if (mAdapter == null || data.isEmpty()) { // 加载完毕
            loadDataFail();
            updateLoadStatusSuccess();
            return;
        }

        // 刷新成功
        if (isLoadMoreState) {
            mAdapter.addItems(data);
        } else {
            mAdapter.setItems(data);
        }
        mAdapter.notifyDataSetChanged();

        updateLoadStatusSuccess();
    }

    /**
     * 加载成功后的相关状态变化
     */
    private void updateLoadStatusSuccess() {
        if (isRefresh) {
            mPtrFrame.refreshComplete(); // 关闭动画
            isRefresh = false;
        } else {
            isLoadMoreState = false;
            // Unlike the failure path, the helper is told the load finished.
            mLoadMoreHelper.onLoadFinish(); // 关闭加载更多的动画
            if (pendingRefresh) {
                pendingRefresh = false;
                refreshData();
            }
        }
    }

    @Override
    public void onSelectedChange(View selector, WheelItem item) {
        // Integer.MAX_VALUE marks the "any" item and becomes null, which leaves that filter out of
        // later requests.
        Integer code = item.code == Integer.MAX_VALUE ? null : item.code;

        // Both selectors share this listener, so the view id picks which filter changes before the
        // list reloads.
        switch (selector.getId()) {
            case R.id.categorySelector:
                mCategoryCode = code;
                break;
            case R.id.statusSelector:
                mStatusCode = code;
                break;
        }
        // 选择改变后重新请求数据
        refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Question question = mAdapter.getItem(position);
        if(question == null){
            return;
        }

        // On the four own-question tabs the unread count is cleared locally so the list shows the
        // question as read at once.
        if((tabIndex == TAB_XIAOSI_CHARGE_ALL_QUESTION || tabIndex == TAB_XIAOSI_CHARGE_RESERVE_QUESTION || tabIndex == TAB_XIAOSI_CUSTOMIZE_ALL || tabIndex == TAB_XIAOSI_CUSTOMIZE_RESERVE) && question.unread > 0){
            question.unread = 0;
            mAdapter.notifyDataSetChanged();
        }

        // Only the two "my answered" tabs open the detail screen with replying allowed.
        boolean canReply = tabIndex == TAB_GARRINO_MY_FREE_ANSWER_QUESTION || tabIndex == TAB_GARRINO_MY_CHARGE_ANSWER_QUESTION;
        QuestionDetailActivity.startForResult(getActivity(), question.id, 2, canReply);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

        // Single-entry menu, so the menu's own position1 is not read and the list position caught
        // by the outer method picks the question.
        final ContextMenu menu = new ContextMenu(getActivity(), new String[]{"删除"});
        menu.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                menu.dismiss();
                // The item is looked up again when the entry is chosen; a null result sends no
                // request.
                Question question = mAdapter.getItem(position);
                if(question != null){
                    deleteQuestion(question.id);
                }
            }
        });

        menu.show(view);

        // Returning true consumes the long press, so it does not also count as an item click.
        return true;
    }

    private void deleteQuestion(long questionId) {
        // On success the list reloads through refresh(); on failure the error goes to
        // RetrofitHelper and the list is left as it was.
        Callback<Object> callback = new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                ToastUtil.show("删除问题成功");
                refresh();
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleError(error);
            }
        };

        SingleRequest request = new SingleRequest();
        // The two paid own-question tabs delete through the question service; every other
        // long-press tab cancels through the adviser service with an empty SingleRequest body.
        if(tabIndex == TAB_XIAOSI_CHARGE_ALL_QUESTION || tabIndex == TAB_XIAOSI_CHARGE_RESERVE_QUESTION){
            mQuestionService.deleteQuestion(questionId, callback);
        }else {
            mAnswerService.cancelQuestion(questionId, request, callback);
        }
    }

}
