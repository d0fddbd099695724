/*
 * Lists the comments on one article, loaded page by page through ArticleDiscussApi. It lets the
 * user post a comment or reply, delete their own comments from a long-press menu, and praise a
 * comment once. The article id comes from the intent. refresh reloads page 1 and replaces the
 * list, while loadMore appends later pages. pageIndex is shared by both and is rolled back when a
 * page fails or comes back empty. replyId holds the target of a reply until scrolling clears it.
 * Each successful praise is stored in JournalDiscussCacheDao, and onPraiseClick checks that store
 * so a comment is not praised twice.
 */
package com.garrino.module.main.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.garrino.app.application.UserSession;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.database.JournalDiscussCacheDao;
import com.garrino.app.util.ButtonStateBinder;
import com.garrino.app.util.KeyboardHelper;
import com.garrino.app.util.ToastUtil;
import com.garrino.app.widget.ContextMenu;
import com.garrino.module.common.api.ArticleDiscussApi;
import com.garrino.module.common.core.ListViewLoadMoreHelper;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.Discuss;
import com.garrino.module.common.model.ListResponse;
import com.garrino.module.main.core.JournalCommentListAdapter;
import com.garrino.xiaosi.R;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class JournalCommentListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		JournalCommentListAdapter.OnPraiseClickListener {

	private EditText mPostCommentEdit;
	private Button mPostBtn;
	private ListView mCommentList;
	/**
	 * Holds -1 when the intent carried no article id.
	 */
	private long articleId;
	/**
	 * One-based page number, sent to the server as the "start" parameter.
	 */
	private int pageIndex = 1;
	private JournalCommentListAdapter mListAdapter;
	private ArticleDiscussApi mService;
	private ListViewLoadMoreHelper mLoadMoreHelper;
	/**
	 * A null value posts a top-level comment. Otherwise it holds the id of the comment being
	 * answered, set when another user's comment is tapped.
	 */
	private String replyId;

	private static final String EXTRA_ARTICLE_ID = "extra_article_id";

	public static void start(Context context, long articleId) {
		Intent intent = new Intent(context, JournalCommentListActivity.class);
		intent.putExtra(EXTRA_ARTICLE_ID, articleId);
		context.startActivity(intent);
	}

	private void getIntentData() {
		try {
			articleId = getIntent().getLongExtra(EXTRA_ARTICLE_ID, -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// -1 is the sentinel from getLongExtra's default and marks a missing article id.
		if (articleId == -1) {
			onDataException();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentData();
		setContentView(R.layout.activity_journal_comment_list);
	}

	@Override
	protected void initView() {
		mPostCommentEdit = (EditText) findViewById(R.id.postCommentEdit);
		mPostBtn = (Button) findViewById(R.id.postBtn);
		mCommentList = (ListView) findViewById(R.id.commentList);
		mLoadMoreHelper = new ListViewLoadMoreHelper(mCommentList);
		mLoadMoreHelper.setLoadMoreListener(new ListViewLoadMoreHelper.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadMore();
			}
		});
		mLoadMoreHelper.setOnScrollListenerSub(new ListViewLoadMoreHelper.ScrollListenerSub() {
			@Override
			public void onStateChanged(AbsListView view, int scrollState) {
				// When the user begins a touch scroll, the keyboard is hidden and the reply target
				// is dropped. The hint returns to the plain comment prompt so the next post is not
				// sent as a reply.
				if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
					KeyboardHelper.hideSoftInput(JournalCommentListActivity.this);
					replyId = null;
					mPostCommentEdit.setHint("写评论");
				}
			}

			@Override
			public void onScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		mCommentList.setOnItemClickListener(this);
		mCommentList.setOnItemLongClickListener(this);
		mPostBtn.setOnClickListener(this);
		ButtonStateBinder.bind(mPostBtn, mPostCommentEdit);
	}

	@Override
	protected void initData() {
		setTitleText(R.string.title_activity_journal_comment);
		mService = RetrofitHelper.getAdapter().create(ArticleDiscussApi.class);
		mListAdapter = new JournalCommentListAdapter(getBaseContext());
		mListAdapter.setOnPraiseClickListener(this);
		mCommentList.setAdapter(mListAdapter);
		refresh();
	}

	/**
	 * Resetting to page 1 means later loadMore calls count up from there again. A failed refresh
	 * only shows a message and leaves the list and the load-more helper untouched.
	 */
	private void refresh() {
		pageIndex = 1;
		HashMap<String, Object> params = new HashMap<>();
		params.put("start", pageIndex);
		mService.getDiscussList(articleId, params, new Callback<ListResponse<Discuss>>() {

			@Override
			public void success(ListResponse<Discuss> response, Response response2) {
				onRefreshSuccess(response.data);
			}

			@Override
			public void failure(RetrofitError error) {
				RetrofitHelper.handleErrorWithMessage(error, "请求失败，请查看网络");
			}
		});
	}

	/**
	 * An empty but non-null list still replaces the items, which clears the view. Only a null
	 * result goes down the onLoadFinish branch.
	 */
	private void onRefreshSuccess(List<Discuss> data) {
		if (mListAdapter != null && data != null) {
			mListAdapter.setItems(data);
			mListAdapter.notifyDataSetChanged();
			mLoadMoreHelper.onLoadSuccess();
		} else {
			mLoadMoreHelper.onLoadFinish();
		}
	}

	private void loadMore() {
		// The page number is raised before the request and lowered again on failure. For example,
		// if page 3 fails, pageIndex returns to 2 and the next loadMore asks for page 3 again.
		pageIndex++;
		HashMap<String, Object> params = new HashMap<>();
		params.put("start", pageIndex);
		mService.getDiscussList(articleId, params, new Callback<ListResponse<Discuss>>() {

			@Override
			public void success(ListResponse<Discuss> response, Response response2) {
				onLoadMoreSuccess(response.data);
			}

			@Override
			public void failure(RetrofitError error) {
				RetrofitHelper.handleError(error);
				onLoadMoreFail();
			}
		});
	}

	private void onLoadMoreFail() {
		mLoadMoreHelper.onLoadFail();
		pageIndex--;
		// Clamping keeps the page number at 1 or above.
		if (pageIndex < 1) {
			pageIndex = 1;
		}
	}

	private void onLoadMoreSuccess(List<Discuss> data) {
		// An empty page is treated as the end of the list. The helper is told loading has
		// finished, and the increment from loadMore is undone so the same page can be asked for
		// later.
		if (mListAdapter != null && data != null && !data.isEmpty()) {
			mListAdapter.addItems(data);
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

	private void postComment() {
		HashMap<String, String> params = new HashMap<>();
		params.put("content", mPostCommentEdit.getText().toString());
		// reply_id is null for a top-level comment and holds the tapped comment's id for a reply.
		params.put("reply_id", replyId);
		mService.addDiscuss(articleId, params, new Callback<Object>() {
			@Override
			public void success(Object o, Response response) {
				ToastUtil.show("发布成功");
				mPostCommentEdit.setText("");
				// After posting, the list is reloaded from page 1 so the new comment appears.
				refresh();
			}

			@Override
			public void failure(RetrofitError error) {
				RetrofitHelper.handleErrorWithMessage(error, "发布失败，请查看网络");
			}
		});
	}

	private void deleteComment(long discussId) {
		mService.deleteDiscuss(articleId, discussId, new Callback<Object>() {
			@Override
			public void success(Object o, Response response) {
				ToastUtil.show("删除成功");
				refresh();
			}

			@Override
			public void failure(RetrofitError error) {
				RetrofitHelper.handleErrorWithMessage(error, "删除失败，请查看网络");
			}
		});
	}

	private void praiseComment(final Discuss discuss) {
		// The praise request sends an empty Object as its body. Only the ids identify the target.
		mService.praiseDiscuss(articleId, discuss.id.intValue(), new Object(), new Callback<Object>() {
			@Override
			public void success(Object tmp, Response response) {
				// On success, the count is raised locally instead of reloading the list. The
				// praise is then stored so later taps are refused without a server call.
				discuss.approveNum = discuss.approveNum + 1;
				mListAdapter.notifyDataSetChanged();
				savePraiseStateInDb(discuss);
			}

			@Override
			public void failure(RetrofitError error) {
				RetrofitHelper.handleErrorWithMessage(error, "操作失败，请查看网络");
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mPostBtn)) {
			postComment();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			Discuss discuss = mListAdapter.getItem(position);
			// Tapping your own comment does nothing. Tapping anyone else's opens the keyboard and
			// makes that comment the reply target. Any exception, such as a missing user, is
			// printed and ignored.
			if (!discuss.user.id.equals(UserSession.getUser().id)) {
				KeyboardHelper.showSoftInput(getBaseContext());
				replyId = discuss.id + "";
				mPostCommentEdit.setHint("回复 " + discuss.user.uname);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final Discuss discuss = mListAdapter.getItem(position);
		// Only the author's own comments get the delete menu. Returning true consumes the long
		// press in all cases, so no item click follows it.
		if (discuss.user.id.equals(UserSession.getUser().id)) {
			final ContextMenu menu = new ContextMenu(this, new String[]{"删除"});
			menu.setItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					deleteComment(discuss.id.intValue());
					menu.dismiss();
				}
			});
			menu.show(view);
		}
		return true;
	}

	@Override
	public void onPraiseClick(View v, int position) {
		Discuss discuss = mListAdapter.getItem(position);
		try {
			// The lookup is keyed by user id, article id and comment id. A stored row means this
			// user has already praised this comment.
			JournalDiscussCacheDao.DiscussCache discussCache = JournalDiscussCacheDao.findByIds(
					UserSession.getUser().id.longValue(),
					discuss.articleId.intValue(),
					discuss.id.intValue());
			// If the lookup throws SQLException, the error is only printed and no praise is sent.
			if (discussCache != null) {
				ToastUtil.show("你已点赞过");
			} else {
				praiseComment(discuss);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void savePraiseStateInDb(Discuss discuss) {
		JournalDiscussCacheDao.DiscussCache discussCache = new JournalDiscussCacheDao.DiscussCache();
		discussCache.userId = UserSession.getUser().id;
		discussCache.articleId = discuss.articleId.intValue();
		discussCache.discussId = discuss.id.intValue();
		try {
			// If the insert fails, the error is only printed. No record is kept, so the local
			// check will not block a second praise.
			JournalDiscussCacheDao.insert(discussCache);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
