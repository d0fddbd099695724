/*
 * Shows a paged list of public questions that match a keyword and four filters (category, question
 * type, order and status), and opens a question's detail screen on tap. Launch extras seed the
 * keyword and three filters. Each selector change, a search click or clearing the input calls
 * refresh, which loads page 1 from the same mutable filter fields that loadMore sends with later
 * pages. A request counter bumped by every refresh lets late load-more replies from an earlier
 * search be dropped.
 */
package com.garrino.module.garrino.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.database.CategoryDao;
import com.garrino.app.widget.SpinnerSelectorView;
import com.garrino.module.common.api.QuestionApi;
import com.garrino.module.common.core.ListViewLoadMoreHelper;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.ListResponse;
import com.garrino.module.common.model.Question;
import com.garrino.module.common.model.WheelItem;
import com.garrino.module.xiaosi.core.QuestionListAdapter;
import com.garrino.module.xiaosi.view.QuestionDetailActivity;
import com.garrino.xiaosi.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 问题搜索结果
 */
public class QuestionSearchResultActivity extends BaseActivity implements TextWatcher,
		View.OnClickListener, AdapterView.OnItemClickListener {
	// -----------------views-----------------
	private SpinnerSelectorView mCategorySelector;
	private SpinnerSelectorView mQuestionTypeSelector;
	private SpinnerSelectorView mOrderSelector;
	private SpinnerSelectorView mStatusSelector;
	private EditText mKeywordInput;
	private ImageButton mSearchBtn;
	private ListView mListView;

	// -----------------params-----------------
	private String keyword;
	/**
	 * Each filter field holds null for "no filter" and is sent as a null value under its request
	 * key; selectors map a WheelItem code of Integer.MAX_VALUE to null.
	 */
	private Integer category;
	private Integer orderBy = Question.ORDER_BY_CONSUME;
	private Integer questionType;
	/**
	 * Status is not read from the intent, so it stays 2 until the status selector changes it.
	 */
	private Integer status=2;

	// -----------------utils-----------------
	private QuestionApi mQuestionService;
	private QuestionListAdapter mListAdapter;
	private ListViewLoadMoreHelper mLoadMoreHelper;

	// -----------------data-----------------
	private int pageIndex;
	/**
	 * Incremented on every refresh so a loadMore callback can tell whether a newer search has
	 * replaced the list it was paging.
	 */
	private int mRequestId;

	private static final String EXTRA_KEYWORD = "extra_keyword";
	private static final String EXTRA_ORDER = "extra_order";
	private static final String EXTRA_CATEGORY = "extra_category";
	private static final String EXTRA_QUESTION_TYPE = "extra_question_type";

	public static void start(Context context, String keyword) {
		Intent starter = new Intent(context, QuestionSearchResultActivity.class);
		starter.putExtra(EXTRA_KEYWORD, keyword);
		context.startActivity(starter);
	}

	/**
	 * The int extras use -1 as "absent" in getIntentData, so passing -1 here launches with that
	 * filter unset.
	 */
	public static void start(Context context, String keyword, int orderBy,
			int questionType, int category) {
		Intent starter = new Intent(context, QuestionSearchResultActivity.class);
		starter.putExtra(EXTRA_KEYWORD, keyword);
		starter.putExtra(EXTRA_ORDER, orderBy);
		starter.putExtra(EXTRA_QUESTION_TYPE, questionType);
		starter.putExtra(EXTRA_CATEGORY, category);
		context.startActivity(starter);
	}

	/**
	 * Fills the search fields from the launch intent; initSelectorData and refresh read them
	 * later, so this runs first in onCreate.
	 */
	private void getIntentData() {
		try {
			keyword = getIntent().getStringExtra(EXTRA_KEYWORD);
			questionType = getIntent().getIntExtra(EXTRA_QUESTION_TYPE, -1);
			category = getIntent().getIntExtra(EXTRA_CATEGORY, -1);
			// The field initializer for orderBy is replaced here: with no extra, -1 is read and
			// then turned into null below.
			orderBy = getIntent().getIntExtra(EXTRA_ORDER, -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null keyword becomes "", so the input's setText and the request get a string.
		if (keyword == null) {
			keyword = "";
		}
		// Maps the -1 default back to null; for example, the one-argument start puts no ints, so
		// all three filters end up null.
		if (orderBy == -1) {
			orderBy = null;
		}
		if (questionType == -1) {
			questionType = null;
		}
		if (category == -1) {
			category = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentData();
		setContentView(R.layout.activity_question_search_result);
	}

	@Override
	protected void initView() {
		mKeywordInput = (EditText) findViewById(R.id.keywordInput);
		mKeywordInput.addTextChangedListener(this);
		mSearchBtn = (ImageButton) findViewById(R.id.searchBtn);
		mSearchBtn.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.resultList);
		mListView.setOnItemClickListener(this);

		// 加载更多功能
		mLoadMoreHelper = new ListViewLoadMoreHelper(mListView);
		mLoadMoreHelper
				.setLoadMoreListener(new ListViewLoadMoreHelper.LoadMoreListener() {
					@Override
					public void onLoadMore() {
						loadMore();
					}
				});

		initSelectorView();
	}

	@Override
	protected void initData() {
		initSelectorData();
		mKeywordInput.setText(keyword);
		mQuestionService = RetrofitHelper.getAdapter().create(
				QuestionApi.class);
		// The adapter is created just before refresh, and onRefreshSuccess and onLoadMoreSuccess
		// skip it while it is null.
		mListAdapter = new QuestionListAdapter(getBaseContext(), 2);
		mListView.setAdapter(mListAdapter);
		// mKeywordInput.setText above runs before mQuestionService exists, so an afterTextChanged
		// it triggers finds the service null and sends nothing; this call makes the first request.
		refresh();
	}

	/**
	 * 初始化选择器视图及其选择监听
	 */
	private void initSelectorView() {
		mCategorySelector = (SpinnerSelectorView) findViewById(R.id.categorySelector);
		mQuestionTypeSelector = (SpinnerSelectorView) findViewById(R.id.questionTypeSelector);
		mOrderSelector = (SpinnerSelectorView) findViewById(R.id.orderSelector);
		mStatusSelector=(SpinnerSelectorView)findViewById(R.id.statusSelector);

		mCategorySelector
				.setOnSelectedChangeListener(new SpinnerSelectorView.OnSelectedChangeListener() {
					@Override
					public void onSelectedChange(View selector, WheelItem item) {
						// Integer.MAX_VALUE marks the "any" entry; the same convention is used in
						// the three listeners below and in initSelectorData.
						if (item.code != Integer.MAX_VALUE) {
							category = item.code;
						} else {
							category = null;
						}
						refresh();
					}
				});

		mQuestionTypeSelector
				.setOnSelectedChangeListener(new SpinnerSelectorView.OnSelectedChangeListener() {
					@Override
					public void onSelectedChange(View selector, WheelItem item) {
						if (item.code != Integer.MAX_VALUE) {
							questionType = item.code;
						} else {
							questionType = null;
						}
						refresh();
					}
				});

		mOrderSelector
				.setOnSelectedChangeListener(new SpinnerSelectorView.OnSelectedChangeListener() {
					@Override
					public void onSelectedChange(View selector, WheelItem item) {
						if (item.code != Integer.MAX_VALUE) {
							orderBy = item.code;
						} else {
							orderBy = null;
						}
						refresh();
					}
				});

		mStatusSelector
				.setOnSelectedChangeListener(new SpinnerSelectorView.OnSelectedChangeListener() {
					@Override
					public void onSelectedChange(View selector, WheelItem item) {
						if (item.code != Integer.MAX_VALUE) {
							status = item.code;
						} else {
							status = null;
						}
						refresh();
					}
				});
	}

	/**
	 * 初始化选择器的源数据
	 */
	private void initSelectorData() {
		List<WheelItem> categoryList = new ArrayList<WheelItem>();
		try {
			// If the category query throws, the category selector gets an empty list and the error
			// is only printed.
			categoryList.addAll(CategoryDao.getFirstCategories());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		mCategorySelector.setDataSource(categoryList);

		List<WheelItem> questionType = Question.getQuestionType();
		mQuestionTypeSelector.setDataSource(questionType);

		List<WheelItem> orderBy = Question.getOrderByType();
		mOrderSelector.setDataSource(orderBy);

		List<WheelItem> excellentList = Question.getFreeQuestionStatusList();
		mStatusSelector.setDataSource(excellentList);

		// A null filter selects the MAX_VALUE "any" entry, mirroring how the listeners map that
		// code back to null.
		if (category == null) {
			mCategorySelector.setSelectedItem(Integer.MAX_VALUE);
		} else {
			mCategorySelector.setSelectedItem(category);
		}
		if (this.questionType == null) {
			mQuestionTypeSelector.setSelectedItem(Integer.MAX_VALUE);
		} else {
			mQuestionTypeSelector.setSelectedItem(this.questionType);
		}
		if (this.orderBy == null) {
			mOrderSelector.setSelectedItem(Integer.MAX_VALUE);
		} else {
			mOrderSelector.setSelectedItem(this.orderBy);
		}
		if(status==null){
		    mStatusSelector.setSelectedItem(Integer.MAX_VALUE);
		}else{
		    mStatusSelector.setSelectedItem(status);
		}
		
	}

	/**
	 * 刷新问题列表
	 */
	private void refresh() {
		// The null check stops requests made before initData creates the service, such as from the
		// initial setText.
		if (mQuestionService != null) {
			pageIndex = 1;
			// Bumping the counter invalidates any load-more request still in flight for the
			// earlier filters.
			mRequestId++;
			HashMap<String, Object> params = new HashMap<String, Object>();
			// "start" carries the page number, not an item offset.
			params.put("start", pageIndex);
			params.put("q", keyword);
			params.put("category", category);
			params.put("orderby", orderBy);
			params.put("type", questionType);
            params.put("status", status);
			mQuestionService.getPublicQuestions(params,
					new Callback<ListResponse<Question>>() {
						@Override
						public void success(ListResponse<Question> questionListResp,
								Response response) {
							List<Question> questionList = questionListResp.data;
							// Refresh replies are not checked against mRequestId; each reply
							// replaces the whole list.
							onRefreshSuccess(questionList);
						}

						@Override
						public void failure(RetrofitError error) {
							RetrofitHelper.handleErrorWithMessage(error, "请求失败，请查看网络");
							mLoadMoreHelper.onLoadFail();
						}
					});
		}
	}

	/**
	 * 刷新问题列表成功
	 */
	private void onRefreshSuccess(List<Question> questionList) {
		if (mListAdapter != null && questionList != null) {
			mListAdapter.setItems(questionList);
			mListAdapter.notifyDataSetChanged();
			// A null adapter or null data takes the else branch and reports the load as finished
			// rather than appending anything.
			mLoadMoreHelper.onLoadSuccess();
		} else {
			mLoadMoreHelper.onLoadFinish();
		}
	}

	/**
	 * 加载更多
	 */
	private void loadMore() {
		// The page is advanced before the request; the failure and empty paths step it back so the
		// same page is asked for again.
		pageIndex++;
		// Snapshot of the search generation at send time, compared in both callbacks below.
		final int requestId = mRequestId;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("start", pageIndex);
		params.put("q", keyword);
		params.put("category", category);
		params.put("orderby", orderBy);
		params.put("type", questionType);
		params.put("status", status);
		mQuestionService.getPublicQuestions(params,
				new Callback<ListResponse<Question>>() {
					@Override
					public void success(ListResponse<Question> questionListResp,
							Response response) {
						List<Question> questionList = questionListResp.data;
						// Drops the reply if refresh ran after this request was sent, so old pages
						// are never appended to a new result list.
						if (requestId == mRequestId) {
							onLoadMoreSuccess(questionList);
						}
					}

					@Override
					public void failure(RetrofitError error) {
						// The error is still handled when stale; only the list state update is
						// skipped.
						RetrofitHelper.handleError(error);
						if (requestId == mRequestId) {
							onLoadMoreFail();
						}
					}
				});
	}

	/**
	 * 加载更多失败
	 */
	private void onLoadMoreFail() {
		mLoadMoreHelper.onLoadFail();
		// Undoes the advance from loadMore, for example page 3 failing returns pageIndex to 2 so
		// the next attempt asks for 3 again; the clamp keeps it at least 1.
		pageIndex--;
		if (pageIndex < 1) {
			pageIndex = 1;
		}
	}

	/**
	 * 加载更多成功
	 */
	private void onLoadMoreSuccess(List<Question> questionList) {
		// An empty page means no more results: the helper is told loading is finished and
		// pageIndex is rolled back like a failure.
		if (mListAdapter != null && questionList != null
				&& !questionList.isEmpty()) {
			mListAdapter.addItems(questionList);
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
	public void onClick(View v) {
		if (v.equals(mSearchBtn)) {
			// The trimmed text is stored even when empty, but only a non-empty keyword triggers a
			// new search.
			keyword = mKeywordInput.getText().toString().trim();
			if(!TextUtils.isEmpty(keyword)){
				refresh();
			}
		
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Question mQuestion = mListAdapter.getItem(position);
		// Null items are skipped so no detail screen opens without a question.
		if (mQuestion != null) {
			QuestionDetailActivity.start(this, mQuestion.id);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Clearing the input disables the search button and reloads with an empty keyword;
		// non-empty text only enables the button and waits for a click.
		if (mKeywordInput.getText().toString().isEmpty()) {
			mSearchBtn.setEnabled(false);
			mSearchBtn.setImageResource(R.drawable.ic_search);
			keyword = mKeywordInput.getText().toString().trim();
			refresh();
		} else {
			mSearchBtn.setImageResource(R.drawable.ic_search_press);
			mSearchBtn.setEnabled(true);
		}
	}
}
