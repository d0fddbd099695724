/*
 * Lists free questions page by page in a pull-to-refresh list, filtered by a category selector and
 * a status selector. Every refresh goes through the pull-to-refresh frame: refresh() asks it to
 * auto-refresh, and its handler calls refreshData, which resets to page 1 and runs getQuestionList
 * on the thread pool. Scrolling to the end calls loadMore for the next page. Both kinds of request
 * share the flags isLoading, isRefresh, isLoadMoreState and pendingRefresh. Every reply passes
 * through onLoadSuccess or onLoadFail, which clear those flags and tell the frame or the load-more
 * helper that loading has stopped. Selector changes, a screen returning RESULT_OK and a successful
 * delete all trigger a refresh.
 */
package com.garrino.module.xiaosi.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.garrino.app.base.util.ThreadPoolManager;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.database.CategoryDao;
import com.garrino.app.util.ToastUtil;
import com.garrino.app.widget.ContextMenu;
import com.garrino.app.widget.SpinnerSelectorView;
import com.garrino.module.common.api.QuestionApi;
import com.garrino.module.common.core.ListViewLoadMoreHelper;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.ListResponse;
import com.garrino.module.common.model.Question;
import com.garrino.module.common.model.WheelItem;
import com.garrino.module.common.view.UserGuide;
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

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 免费咨询列表页
 */
public class FreeQuestionListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, SpinnerSelectorView.OnSelectedChangeListener {
    /**
     * Request codes passed to the add and detail screens; onActivityResult does not check the code
     * and refreshes on any RESULT_OK.
     */
    private final static int REQUEST_CODE_ADD_QUESTION = 1;
    private final static int REQUEST_CODE_QUESTION_DETAIL = 2;
    private ImageView addQuestionBtn;
    private ListView mQuestionListView;
    private QuestionListAdapter mQuestionListAdapter;
    private QuestionApi mQuestionService;

    private SpinnerSelectorView mCategorySelector;

    private SpinnerSelectorView mStatusSelector;

    /**
     * Filter values sent with each request; null means no filter, which onSelectedChange sets for
     * the item whose code is Integer.MAX_VALUE.
     */
    private Integer searchCategory = null;

    private Integer searchStatus = null;


    private PtrFrameLayout mPtrFrame;

    private ListViewLoadMoreHelper mLoadMoreHelper;

    /**
     * One-based page number sent as "start"; it is raised before a load-more request and lowered
     * again by loadDataFail if that request fails or returns nothing.
     */
    private int pageIndex = 1;

    private boolean isLoadMoreState = false;

    /**
     * True while a request is in flight; refreshData and loadMore start nothing while it is set,
     * so at most one request runs at a time.
     */
    private boolean isLoading = false;

    /**
     * isRefresh marks a refresh in flight and isLoadMoreState a load-more in flight; the update
     * methods use them to decide whether to close the pull-to-refresh header or reset the
     * load-more footer.
     */
    private boolean isRefresh = false;

    /**
     * Set when a refresh arrives during a load-more; the load-more completion paths clear it and
     * then run refreshData.
     */
    private boolean pendingRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiaosi_free_question_list);
        UserGuide guide =new UserGuide(this, "guide_free_question_list_activity");
        guide.showIfFirstTime();
    }

    @Override
    protected void initView() {

        mQuestionListView = (ListView) findViewById(R.id.questionListView);

        addQuestionBtn = (ImageView) findViewById(R.id.addQuestionBtn);
        mCategorySelector = (SpinnerSelectorView) findViewById(R.id.categorySelector);
        mStatusSelector = (SpinnerSelectorView) findViewById(R.id.statusSelector);

        addQuestionBtn.setOnClickListener(this);
        mCategorySelector.setOnSelectedChangeListener(this);
        mStatusSelector.setOnSelectedChangeListener(this);
        mQuestionListView.setOnItemClickListener(this);
        mQuestionListView.setOnItemLongClickListener(this);

        // Scrolling to the end of the list calls loadMore through this helper, which also receives
        // the footer's finished and failed states.
        mLoadMoreHelper = new ListViewLoadMoreHelper(mQuestionListView);
        mLoadMoreHelper.setLoadMoreListener(new ListViewLoadMoreHelper.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        mPtrFrame = (PtrFrameLayout) this.findViewById(R.id.ptrFrame);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        mPtrFrame.addPtrUIHandler(new PtrUIHandler() {
            // Selectors are disabled while a refresh runs and become usable again here, once the
            // header has returned to rest.
            @Override
            public void onUIReset(PtrFrameLayout frame) {
                mCategorySelector.setEnabled(true);
                mStatusSelector.setEnabled(true);
            }

            @Override
            public void onUIRefreshPrepare(PtrFrameLayout frame) {

            }

            @Override
            public void onUIRefreshBegin(PtrFrameLayout frame) {

            }

            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {

            }

            @Override
            public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {

            }
        });

    }


    @Override
    protected void initData() {
        showBackBtn(true);
        setTitleText("我的咨询");
        mQuestionService = RetrofitHelper.getAdapter().create(QuestionApi.class);
        mQuestionListAdapter = new QuestionListAdapter(this, 1);
        mQuestionListView.setAdapter(mQuestionListAdapter);

        // Category choices come from the local database; on SQLException the stack trace is
        // printed and no categories are added.
        List<WheelItem> categories = new ArrayList<>();
        mCategorySelector.setDataSource(categories);
        try {
            categories.addAll(CategoryDao.getFirstCategories());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        List<WheelItem> list = Question.getFreeQuestionStatusList();
        mStatusSelector.setDataSource(list);

        // The first load of page 1 runs through the frame's auto-refresh, the same path as a
        // pull-down.
        refresh();
    }

    /**
     * getQuestionList is started on a pool thread from ThreadPoolManager instead of the caller's
     * thread.
     */
    private void loadQuestions() {
        Runnable task =new Runnable() {
            @Override
            public void run() {
                getQuestionList();
            }
        };
        ThreadPoolManager.getInstance().execute(task);
    }

    private void refresh() {
        // autoRefresh shows the header and makes the frame call onRefreshBegin, which runs
        // refreshData.
        mPtrFrame.autoRefresh();
    }

    private void refreshData() {
        // A refresh during load-more is queued and runs once the load-more request has finished.
        if (isLoadMoreState) {
            pendingRefresh = true;
            // The header is closed at once because the refresh has only been queued, not started.
            mPtrFrame.refreshComplete();
        } else {
            // If a refresh is already loading, this call does nothing and that refresh's result
            // stands.
            if (!isLoading) {
                mCategorySelector.setEnabled(false);
                mStatusSelector.setEnabled(false);
                isLoading = true;
                isRefresh = true;
                pageIndex = 1;
                // Items are cleared and the list jumps to the top before the request, so a failed
                // or empty reply leaves the list empty.
                mQuestionListAdapter.clearItem();
                mQuestionListView.setSelectionAfterHeaderView();
                loadQuestions();
            }
        }
    }

    private void loadMore() {
        // A load-more during a refresh is refused: the footer is told it failed and pageIndex
        // stays unchanged.
        if (isRefresh) {
            mLoadMoreHelper.onLoadFail();
        } else if (!isLoading) {
            isLoading = true;
            // Example: with pages 1 and 2 shown, pageIndex becomes 3 before the request; if it
            // fails, loadDataFail sets it back to 2, so the next scroll asks for page 3 again.
            pageIndex++;
            isLoadMoreState = true;
            loadQuestions();
        }
    }

    /**
     * Both steps are needed: loadDataFail fixes the paging state and updateLoadStatusFail closes
     * whichever indicator the request opened.
     */
    private void onLoadFail() {
        loadDataFail();
        updateLoadStatusFail();
    }

    private void loadDataFail() {
        isLoading = false;
        if (isLoadMoreState) {
            pageIndex--;
            if (pageIndex < 1) {
                pageIndex = 1;
            }
        }
    }

    /**
     * 加载数据遇到异常时，使用此方法更新视图
     */
    private void updateLoadStatusFail() {
        if (isRefresh) {
            mPtrFrame.refreshComplete();
            isRefresh = false;
        } else {
            // A refresh queued by refreshData runs only after the footer has been reset and
            // isLoadMoreState cleared, so refreshData does not queue it again.
            isLoadMoreState = false;
            mLoadMoreHelper.onLoadFail();
            if (pendingRefresh) {
                pendingRefresh = false;
                refreshData();
            }
        }
    }

    public void onLoadSuccess(List<Question> list) {
        isLoading = false;
        // An empty page goes through loadDataFail for paging but updates the view as a success, so
        // the footer shows finished rather than failed. Example: a load-more for page 3 that
        // returns nothing sets pageIndex back to 2.
        if (mQuestionListAdapter != null && !list.isEmpty()) {
            if (isLoadMoreState) {
                // Load-more appends the page; a refresh replaces the items.
                mQuestionListAdapter.addItems(list);
            } else {
                mQuestionListAdapter.setItems(list);
            }
            mQuestionListAdapter.notifyDataSetChanged();

            updateLoadStatusSuccess();
        } else {
            loadDataFail();
            updateLoadStatusSuccess();
        }
    }

    /**
     * 数据加载完成时，刷新视图。如果列表中没有数据时，也需要调用此方法来更新视图。
     */
    private void updateLoadStatusSuccess() {
        if (isRefresh) {
            mPtrFrame.refreshComplete();
            isRefresh = false;
        } else {
            isLoadMoreState = false;
            mLoadMoreHelper.onLoadFinish();
            if (pendingRefresh) {
                pendingRefresh = false;
                refreshData();
            }
        }
    }

    private void getQuestionList() {
        // Query sent for each page: the free-question type, the two filters (null when unset) and
        // the page number as "start".
        HashMap<String, Object> options = new HashMap<String, Object>();
        options.put("type", Question.TYPE_FREE_QUESTION);
        options.put("category", searchCategory);
        options.put("status", searchStatus);
        options.put("start", pageIndex);

        mQuestionService.getUserQuestions(options, new retrofit.Callback<ListResponse<Question>>() {
            @Override
            public void success(ListResponse<Question> responseData, Response response) {
                onLoadSuccess(responseData.data);
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleError(error);
                onLoadFail();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any screen returning RESULT_OK, whether the add screen or the detail screen, triggers a
        // full refresh from page 1.
        if (resultCode == Activity.RESULT_OK) {
            refresh();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, FreeQuestionListActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addQuestionBtn:
                AddQuestionActivity.startForResult(this, Question.TYPE_FREE_QUESTION, REQUEST_CODE_ADD_QUESTION);
                break;
        }
    }

    @Override
    public void onSelectedChange(View view, WheelItem item) {
        Integer value = null;

        // The item whose code equals Integer.MAX_VALUE clears the filter; any other code becomes
        // the filter value.
        if (item.code != 2147483647) {
            value = item.code;
        }

        switch (view.getId()) {
            case R.id.categorySelector:
                searchCategory = value;
                break;
            case R.id.statusSelector:
                searchStatus = value;
                break;
        }

        // Each selection change restarts from page 1 with the new filters.
        refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Question question = (Question) mQuestionListAdapter.getItem(position);
        if (question != null) {
            // The unread count is reset locally, so the row's marker clears before the detail
            // screen opens.
            if (question.unread > 0) {
                question.unread = 0;
                mQuestionListAdapter.notifyDataSetChanged();
            }
            QuestionDetailActivity.startForResult(this, question.id, REQUEST_CODE_QUESTION_DETAIL);
        }
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, long id) {
        // The long-pressed position is captured and read again when the menu item is chosen; the
        // menu's own position argument is ignored.
        final ContextMenu menu = new ContextMenu(this, new String[]{"删除"});
        menu.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                menu.dismiss();
                Question question = (Question) mQuestionListAdapter.getItem(position);
                if (question != null) {
                    FreeQuestionListActivity.this.deleteQuestion(question.id);
                }
            }
        });
        menu.show(view);
        return true;
    }

    private void deleteQuestion(long id) {
        mQuestionService.deleteQuestion(id, new retrofit.Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                ToastUtil.show("删除问题成功");
                // After a delete the whole list reloads from page 1 instead of removing the row in
                // place.
                refresh();
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure only the shared error handler runs, and the list is left as it was.
                RetrofitHelper.handleError(error);
            }
        });
    }
}
