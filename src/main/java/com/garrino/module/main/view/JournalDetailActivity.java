/*
 * Shows one journal article in a WebView header above a paged list of reader comments, and lets
 * the user praise, share, report and comment on it. The Journal arrives as an intent extra in
 * onCreate, and initView and initData then build the screen from it, so both depend on that field
 * being set first. Comment pages come from ArticleDiscussApi through refresh and loadMore, which
 * share pageIndex and orderby. Praise and report flags for the article, and per-user comment
 * praises, are stored locally through the cache DAOs, so repeat praises are refused after the
 * screen is reopened. Share results come back as EventBus events.
 */
package com.garrino.module.main.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.garrino.app.util.KeyboardHelper;
import com.garrino.app.util.Logger;
import com.garrino.app.util.ToastUtil;
import com.garrino.app.util.ButtonStateBinder;
import com.garrino.app.application.UserSession;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.base.view.BaseDialog;
import com.garrino.app.database.JournalCacheDao;
import com.garrino.app.database.JournalDiscussCacheDao;
import com.garrino.app.global.Event;
import com.garrino.app.global.AppConfig;
import com.garrino.app.widget.ContextMenu;
import com.garrino.app.widget.TitleMenu;
import com.garrino.app.widget.TzMenu;
import com.garrino.module.common.api.ArticleDiscussApi;
import com.garrino.module.common.api.JournalApi;
import com.garrino.module.common.core.ListViewLoadMoreHelper;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.Ad;
import com.garrino.module.common.model.Discuss;
import com.garrino.module.common.model.Journal;
import com.garrino.module.common.model.JournalCacheData;
import com.garrino.module.common.model.ListResponse;
import com.garrino.module.common.model.SingleRequest;
import com.garrino.module.common.model.UserShare;
import com.garrino.module.main.core.JournalCommentListAdapter;
import com.garrino.module.more.view.LoginActivity;
import com.garrino.module.more.view.ShareDialog;
import com.garrino.module.more.view.GarrinoShowActivity;
import com.garrino.module.xiaosi.view.ReportDialog;
import com.garrino.xiaosi.R;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A single instance is the listener for view clicks, list item clicks and long clicks, and praise
 * taps inside comment rows, so each handler tells its source apart by view id or list position.
 */
public class JournalDetailActivity extends BaseActivity implements View.OnClickListener,
    AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, JournalCommentListAdapter.OnPraiseClickListener {
    /**
     * Extra key shared by start, startForResult and onCreate; the Journal put under it must be
     * Serializable, because onCreate reads it back with getSerializableExtra.
     */
    public static String EXTRA_JOURNAL;

    protected static final String TAG = "JournalDetailActivity";

    /**
     * Fixed icon URL placed in every share payload, whatever the article.
     */
    private static final String SHARE_LOGO = "http://assets.example/common/logo.png";

    private WebView contentWebView;

    private TextView mPraiseText;
    private TextView mAdviserText;
    private TextView mCommentText;
    private TextView mShareText;
    private TextView mOrderByTime;
    private View mEmptyViewLayout;
    private ImageView mRightHeadButton;

    /**
     * The bottom bar of praise, adviser, comment and share actions; the comment flows hide it
     * while inputLayout is shown, and a touch scroll swaps the two back.
     */
    private ViewGroup functionLayout;
    private ViewGroup inputLayout;

    private ListView mCommentList;

    private EditText mPostCommentEdit;
    private Button mPostBtn;

    /**
     * Drives paging at the list's end: it calls loadMore, and onLoadSuccess, onLoadFail or
     * onLoadFinish report how that load ended.
     */
    private ListViewLoadMoreHelper mLoadMoreHelper;

    private JournalCommentListAdapter mListAdapter;

    private Journal mJournal;

    private ArticleDiscussApi mService;

    private JournalApi mJournalService;

    private TitleMenu titleMenu;

    private UserShare mUserShare;

    private ProgressBar progressBar;

    /**
     * Copy of mJournal.id, used as the article key in every discussion request and when opening
     * the full comment list.
     */
    private long articleId;

    /**
     * One-based page sent as "start"; refresh resets it to 1, loadMore raises it before a request
     * and lowers it again when that request fails or returns nothing.
     */
    private int pageIndex = 1;
    private int orderby = 2;//1 -- 升序，2 -- 降序

    /**
     * Null for a top-level comment; holds the tapped comment's id as text while a reply is being
     * written, and is sent as reply_id by postComment.
     */
    private String replyId;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mJournal = (Journal) getIntent().getSerializableExtra(EXTRA_JOURNAL);
        // Without a journal nothing can be shown, so the activity hands off to onDataException and
        // skips registration and layout.
        if (mJournal == null) {
            onDataException();
            return;
        }
        articleId = mJournal.id;

        // Registration lets onEvent receive share results; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        
        setContentView(R.layout.activity_journal_detail);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Finds the views, wires listeners, then applies journal-dependent visibility and the cached
     * praise state, so mJournal must already be set.
     */
    @Override protected void initView() {
        setTitleText("详情");
        showBackBtn(true);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        mPraiseText = (TextView) findViewById(R.id.praiseText);
        mAdviserText = (TextView) findViewById(R.id.adviserText);
        mCommentText = (TextView) findViewById(R.id.commentText);
        mShareText = (TextView) findViewById(R.id.shareText);
        mRightHeadButton = (ImageView) findViewById(R.id.rightHeadButton);
        functionLayout = (ViewGroup) findViewById(R.id.functionLayout);
        inputLayout = (ViewGroup) findViewById(R.id.inputLayout);
        mCommentList = (ListView) findViewById(R.id.commentList);

        mPostCommentEdit = (EditText) findViewById(R.id.postCommentEdit);
        mPostBtn = (Button) findViewById(R.id.postBtn);

        // The header is inflated against the list for layout params but not attached, then added
        // as a list header, so every list position below is shifted by getHeaderViewsCount().
        View headerView = LayoutInflater.from(this).inflate(R.layout.activity_journal_detail_header, mCommentList, false);
        contentWebView = (WebView) headerView.findViewById(R.id.contentWebView);
        mOrderByTime = (TextView) headerView.findViewById(R.id.orderByTime);
        mOrderByTime.setOnClickListener(this);
        headerView.findViewById(R.id.commentListText).setOnClickListener(this);
        mEmptyViewLayout = headerView.findViewById(R.id.emptyViewLayout);
        mCommentList.addHeaderView(headerView);

        mLoadMoreHelper = new ListViewLoadMoreHelper(mCommentList);
        mLoadMoreHelper.setLoadMoreListener(new ListViewLoadMoreHelper.LoadMoreListener() {
            @Override public void onLoadMore() {
                loadMore();
            }
        });
        mLoadMoreHelper.setOnScrollListenerSub(new ListViewLoadMoreHelper.ScrollListenerSub() {
            @Override public void onStateChanged(AbsListView view, int scrollState) {
                // Only a finger-driven scroll cancels typing: the keyboard closes, any pending
                // reply target is dropped, the input row gives way to the action bar and the hint
                // goes back to the plain comment prompt.
                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    KeyboardHelper.hideSoftInput(JournalDetailActivity.this);
                    replyId = null;
                    inputLayout.setVisibility(View.GONE);
                    functionLayout.setVisibility(View.VISIBLE);
                    mPostCommentEdit.setHint("写评论");
                }
            }

            @Override public void onScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        mCommentList.setOnItemClickListener(this);
        mCommentList.setOnItemLongClickListener(this);

        mPostBtn.setOnClickListener(this);
        mPraiseText.setOnClickListener(this);
        mAdviserText.setOnClickListener(this);
        mCommentText.setOnClickListener(this);
        mShareText.setOnClickListener(this);
        mRightHeadButton.setOnClickListener(this);
        findViewById(R.id.addCommentFirstBtn).setOnClickListener(this);

        ButtonStateBinder.bind(mPostBtn, mPostCommentEdit);

        // These helpers read mJournal and the views found above, so they must run after the
        // findViewById calls.
        initTitleMenu();
        initFunctionLayout();
        initViewWithCacheInfo();
    }

    private void initTitleMenu() {
        boolean isReportVisable = true;
        // The report entry is offered only when year is not positive and the journal has an
        // author; otherwise titleMenu stays null and the header button is hidden, which keeps
        // onRightHeadButtonClick from being reached without a menu.
        if (mJournal.year > 0 || mJournal.user == null) {
            isReportVisable = false;
        }
        if (isReportVisable) {
            ArrayList<TzMenu.MenuItem2> menuItem2s = new ArrayList<TzMenu.MenuItem2>();
            menuItem2s.add(new TzMenu.MenuItem2("举报", R.drawable.ic_report_big_n));
            titleMenu = new TitleMenu(menuItem2s, this);
        }
        mRightHeadButton.setVisibility(isReportVisable ? View.VISIBLE : View.GONE);
    }

    private void initFunctionLayout() {
        // Ad is a Journal subtype, and the runtime class of the deserialized extra decides whether
        // the action bar is shown.
        if (mJournal instanceof Ad) {
            functionLayout.setVisibility(View.GONE);
        } else {
            functionLayout.setVisibility(View.VISIBLE);
        }
        UserSession.getUser();
        // In all four branches the praise count is written and its layout shown; the adviser
        // layout is shown only when the journal has a user, which onAdviserText needs.
        if (mJournal.year > 0) {
            if (mJournal.user == null) {
                mPraiseText.setText("" + mJournal.approveNumber);
                findViewById(R.id.praiseLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.adviserLayout).setVisibility(View.GONE);
            } else {
                mPraiseText.setText("" + mJournal.approveNumber);
                findViewById(R.id.praiseLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.adviserLayout).setVisibility(View.VISIBLE);
            }
        } else {
            if (mJournal.user == null) {
                mPraiseText.setText("" + mJournal.approveNumber);
                findViewById(R.id.praiseLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.adviserLayout).setVisibility(View.GONE);
            } else {
                mPraiseText.setText("" + mJournal.approveNumber);
                findViewById(R.id.praiseLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.adviserLayout).setVisibility(View.VISIBLE);
            }
        }
        // Journals with status 1, 4 or 5 get no share entry; any other status shows it.
        if (mJournal.status == 1 || mJournal.status == 4 || mJournal.status == 5) {
            findViewById(R.id.shareLayout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.shareLayout).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.commentLayout).setVisibility(View.VISIBLE);
    }

    /**
     * Creates an empty cache row on first view so later updates find it; on a later view a stored
     * praise disables the praise button. A failed read is only printed and treated like a missing
     * row.
     */
    private void initViewWithCacheInfo() {
        JournalCacheData data = null;
        try {
            data = JournalCacheDao.findById(mJournal.id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Example: a first visit to journal 42 finds no row, saves a new row with id 42 and no
        // flags, and leaves the praise button enabled.
        if (data == null) {
            data = new JournalCacheData();
            data.id = mJournal.id;
            try {
                JournalCacheDao.saveOrUpdate(data);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {

            if (data.isPraised) {
                setPraiseChecked();
            }
        }
    }

    /**
     * Builds the share payload and the API clients, starts the page load, then attaches the
     * comment adapter before the first refresh so its results have somewhere to go.
     */
    @Override protected void initData() {

        mJournalService = RetrofitHelper.getAdapter().create(JournalApi.class);

        // The share payload copies title, share link and summary from the journal at this moment;
        // praise-count changes made later do not alter it.
        mUserShare = new UserShare();
        mUserShare.shareTitle = mJournal.title;
        mUserShare.shareUrl = mJournal.shareLink;
        mUserShare.content = mJournal.summary;
        mUserShare.icon = SHARE_LOGO;
        mUserShare.shareType = 1;

        loadWebView();

        mService = RetrofitHelper.getAdapter().create(ArticleDiscussApi.class);
        mListAdapter = new JournalCommentListAdapter(getBaseContext());
        mListAdapter.setOnPraiseClickListener(this);
        mCommentList.setAdapter(mListAdapter);
        // onChanged runs after each notifyDataSetChanged, so the header's empty notice follows
        // every refresh and every page that is added.
        mListAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override public void onInvalidated() {
                super.onInvalidated();
            }

            @Override public void onChanged() {
                super.onChanged();
                if (mListAdapter.isEmpty()) {
                    mEmptyViewLayout.setVisibility(View.VISIBLE);
                } else {
                    mEmptyViewLayout.setVisibility(View.GONE);
                }
            }
        });

        // 评论内容
        refresh();
    }

    /**
     * Plain launch; use startForResult when the caller needs to know that the article was praised.
     */
    public static void start(Context context, Journal journal) {
        Intent intent = new Intent(context, JournalDetailActivity.class);
        intent.putExtra(EXTRA_JOURNAL, journal);
        context.startActivity(intent);
    }

    /**
     * Launched from a fragment so its onActivityResult receives RESULT_OK after a successful
     * praise.
     */
    public static void startForResult(Fragment fragment, Journal journal, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), JournalDetailActivity.class);
        intent.putExtra(EXTRA_JOURNAL, journal);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 10103 is forwarded to the share SDK, together with ShareDialog's
        // listener; any other result is ignored here.
        if (requestCode == 10103)
            com.tencent.tauth.Tencent.onActivityResultData(requestCode, resultCode, data, ShareDialog.QQ_SHARE_LISTENER);
    }

    /**
     * JavaScript is enabled for the article page, and the progress bar over it is hidden once the
     * first page finishes loading.
     */
    private void loadWebView() {
        WebSettings webSettings = contentWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        contentWebView.setWebViewClient(new WebViewClient() {
            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.logInfoTagged(TAG, "onPageStarted");
                super.onPageStarted(view, url, favicon);
            }

            @Override public void onPageFinished(WebView view, String url) {
                Logger.logInfoTagged(TAG, "onPageFinished");
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override public void onLoadResource(WebView view, String url) {
                Logger.logInfoTagged(TAG, "onLoadResource");
                super.onLoadResource(view, url);
            }
        });

        if (mJournal != null) {
            // The token goes only to the app's own server, not to an outside article's host.
            Map<String, String> header = new HashMap<String, String>();
            // The trailing slash matters: with base URL B, a link B + "/a/1" gets the header,
            // while a link B + ".other.host/a" or plain B does not.
            if (mJournal.link != null && mJournal.link.startsWith(AppConfig.ApiConfig.getBaseUrl() + "/"))
                header.put("x-access-token", UserSession.getAccessToken());
            contentWebView.loadUrl(mJournal.link, header);
        }
    }

    /**
     * Ordering and sharing work without a session; every other action first needs a login and
     * otherwise opens LoginActivity and does nothing more.
     */
    @Override public void onClick(View v) {
        if (v.getId() == R.id.orderByTime) {
            onClickOrderByTime();
        } else if (v.getId() == R.id.shareText) {
            onClickShare();
        } else if (!UserSession.isLoggedIn()) {
            LoginActivity.start(this);
            return;
        } else {
            switch (v.getId()) {
                case R.id.postBtn:
                    postComment();
                    break;
                case R.id.rightHeadButton:
                    onRightHeadButtonClick();
                    break;
                case R.id.praiseText:
                    onPraiseTextClick();
                    break;
                case R.id.adviserText:
                    onAdviserText();
                    break;
                case R.id.commentText:
                case R.id.addCommentFirstBtn:
                    onClickComment();
                    break;
                case R.id.commentListText:
                    JournalCommentListActivity.start(this, articleId);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Flips between the two sort orders, changes the arrow icon, then reloads from page 1; for
     * example, with orderby 2 a tap sets 1, shows the up arrow and refreshes.
     */
    private void onClickOrderByTime() {
        if (orderby == 1) {
            orderby = 2;
            mOrderByTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_order_down, 0);
        } else {
            orderby = 1;
            mOrderByTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_order_up, 0);
        }
        refresh();
    }

    private void onClickShare() {
        ShareDialog shareDialog = new ShareDialog(this, mUserShare);
        shareDialog.show();
    }

    /**
     * The progress dialog covers the request; on success the button is locked, the count rises by
     * one, the praise is cached and RESULT_OK is set, while a failure only reports the error.
     */
    private void onPraiseTextClick() {
        showProgress();
        mJournalService.praiseArticle(mJournal.id, new SingleRequest(), new Callback<Object>() {
            @Override public void success(Object o, Response response) {
                hideProgress();
                ToastUtil.show("点赞成功");
                updatePraisedState();
                cacheJournal(true);
                // Marks the result so a caller that used startForResult can react to the praise.
                setResult(Activity.RESULT_OK);
            }

            @Override public void failure(RetrofitError e) {
                RetrofitHelper.handleError(e);
                hideProgress();
            }
        });
    }

    /**
     * Needs the journal author, since the profile is opened by that user's id.
     */
    private void onAdviserText() {
        if (mJournal != null && mJournal.user != null) {
            GarrinoShowActivity.start(this, mJournal.user.id.longValue());
        }
    }

    private void onReportTextClick() {
        if (mJournal != null && mJournal.user != null) {
            // The report is filed against the journal's author and this journal's id.
            ReportDialog reportDialog = new ReportDialog(this, mJournal.user.id, "InfoArticle", mJournal.id);
            reportDialog.setOnOkbuttonClickListener(new BaseDialog.OnOkButtonClickListener() {
                @Override public void onOkClick() {
                    // A confirmed report is only flagged in the local cache row; isPraised is left
                    // unchanged.
                    cacheJournal(false);
                }
            });
            reportDialog.show();
        }
    }

    /**
     * Shows the input row in place of the action bar and focuses the edit box before opening the
     * keyboard, so typing goes into it; replyId is left as it is.
     */
    private void onClickComment() {
        inputLayout.setVisibility(View.VISIBLE);
        functionLayout.setVisibility(View.GONE);
        mPostCommentEdit.requestFocusFromTouch();
        KeyboardHelper.showSoftInput(getBaseContext());
    }

    /**
     * The click listener is reset on each button tap; position 0 is the only menu row and it opens
     * the report dialog.
     */
    private void onRightHeadButtonClick() {
        titleMenu.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0://举报
                        onReportTextClick();
                        break;
                    default:
                        break;
                }
                titleMenu.dismiss();
            }
        });

        // The menu is not shown over a finishing activity or a second time while it is already
        // open.
        if (!isFinishing() && !titleMenu.isShowing()) {
            titleMenu.show(mRightHeadButton);
        }
    }

    /**
     * Disabling the text view is what stops a second article praise from this screen; the red icon
     * and text only mark the state.
     */
    private void setPraiseChecked() {
        mPraiseText.setEnabled(false);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_good_big_p);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mPraiseText.setCompoundDrawables(drawable, null, null, null);
        mPraiseText.setTextColor(getResources().getColor(R.color.text_red));
    }

    /**
     * The count shown comes from the journal object, so it stays right only while every praise
     * goes through here.
     */
    private void updatePraisedState() {
        setPraiseChecked();
        mJournal.approveNumber++;
        mPraiseText.setText("" + mJournal.approveNumber);
    }

    /**
     * Reads or creates the cache row for this journal and sets exactly one flag: true sets
     * isPraised, false sets isReported; a flag already set stays set. A database error is printed
     * and the step is skipped.
     */
    private void cacheJournal(boolean praised) {
        JournalCacheData data = null;
        try {
            data = JournalCacheDao.findById(mJournal.id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (data == null) {
            data = new JournalCacheData();
            data.id = mJournal.id;
        }
        if (praised) {
            data.isPraised = true;
        } else {
            data.isReported = true;
        }
        try {
            JournalCacheDao.saveOrUpdate(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Positions include the header, so taps on it are ignored and others are shifted: with one
     * header, position 1 is adapter item 0.
     */
    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            if (position < mCommentList.getHeaderViewsCount()) {
                return;
            }
            final Discuss discuss = mListAdapter.getItem(position - mCommentList.getHeaderViewsCount());
            // Tapping another user's comment opens the input as a reply to it; tapping one's own
            // comment does nothing. Any exception here is printed and the tap is dropped.
            if (!discuss.user.id.equals(UserSession.getUser().id)) {
                inputLayout.setVisibility(View.VISIBLE);
                functionLayout.setVisibility(View.GONE);
                mPostCommentEdit.requestFocusFromTouch();
                KeyboardHelper.showSoftInput(getBaseContext());
                // The id is kept as text because postComment sends it in a string map as reply_id.
                replyId = "" + discuss.id;
                mPostCommentEdit.setHint("回复 " + discuss.user.uname);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when a menu is shown, so a header press or a missing comment falls through
     * to normal handling.
     */
    @Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < mCommentList.getHeaderViewsCount()) {
            return false;
        }
        final Discuss discuss = mListAdapter.getItem(position - mCommentList.getHeaderViewsCount());
        if (discuss == null) {
            return false;
        }
        String option[] = null;
        // Delete is offered only to a logged-in user on their own comment; everyone else gets copy
        // alone, so menu position 1 exists only for the author.
        if (UserSession.isLoggedIn() && discuss.user.id.equals(UserSession.getUser().id)) {
            option = new String[]{"复制", "删除"};
        } else {
            option = new String[]{"复制"};
        }
        final ContextMenu contextMenu = new ContextMenu(this, option);
        contextMenu.setItemClickListener(new AdapterView.OnItemClickListener() {
            @TargetApi(11) @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 copies the comment text to the clipboard; position 1 deletes the
                // comment and reloads the list on success.
                if (position == 0) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(discuss.content);
                    ToastUtil.show("内容已复制");
                } else if (position == 1) {
                    deleteComment(discuss.id.intValue());
                }
                contextMenu.dismiss();
            }
        });
        contextMenu.show(view);
        return true;
    }

    /**
     * Reloads from page 1 in the current order and replaces the adapter's items; the server's
     * total count goes into the comment button text.
     */
    private void refresh() {
        pageIndex = 1;
        HashMap<String, Object> options = new HashMap<>();
        options.put("start", pageIndex);
        options.put("orderby", orderby);
        mService.getDiscussList(articleId, options, new Callback<ListResponse<Discuss>>() {
            @Override public void success(ListResponse<Discuss> listResponse, Response response) {
                onRefreshSuccess(listResponse.data);
                mCommentText.setText("" + listResponse.total);
            }

            @Override public void failure(RetrofitError error) {
                RetrofitHelper.handleErrorWithMessage(error, "请求失败，请查看网络");
            }
        });
    }

    /**
     * A null list ends paging through onLoadFinish and leaves the old items in place; otherwise
     * the items are replaced and paging continues.
     */
    private void onRefreshSuccess(List<Discuss> items) {
        if (mListAdapter == null || items == null) {
            mLoadMoreHelper.onLoadFinish();
            return;
        }
        mListAdapter.setItems(items);
        mListAdapter.notifyDataSetChanged();
        mLoadMoreHelper.onLoadSuccess();
    }

    /**
     * The page number moves before the request so a quick second trigger asks for the next page;
     * the failure and empty-result paths undo it.
     */
    private void loadMore() {
        pageIndex++;
        HashMap<String, Object> options = new HashMap<>();
        options.put("start", pageIndex);
        options.put("orderby", orderby);
        mService.getDiscussList(articleId, options, new Callback<ListResponse<Discuss>>() {
            @Override public void success(ListResponse<Discuss> listResponse, Response response) {
                onLoadMoreSuccess(listResponse.data);
            }

            @Override public void failure(RetrofitError error) {
                RetrofitHelper.handleError(error);
                onLoadMoreFail();
            }
        });
    }

    /**
     * Moves back to the page that last loaded, never below 1, so the next load asks for the failed
     * page again: a failed page 3 leaves pageIndex at 2.
     */
    private void onLoadMoreFail() {
        mLoadMoreHelper.onLoadFail();
        pageIndex--;
        if (pageIndex < 1) {
            pageIndex = 1;
        }
    }

    /**
     * An empty or null page means the end of the list: the helper is told loading is finished and
     * pageIndex goes back to the last page that had items.
     */
    private void onLoadMoreSuccess(List<Discuss> items) {
        if (mListAdapter == null || items == null || items.isEmpty()) {
            mLoadMoreHelper.onLoadFinish();
            pageIndex--;
            if (pageIndex < 1) {
                pageIndex = 1;
            }
            return;
        }
        mListAdapter.addItems(items);
        mListAdapter.notifyDataSetChanged();
        mLoadMoreHelper.onLoadSuccess();
    }

    /**
     * Sends the edit text and the current reply target; on success the box is cleared and the list
     * reloads from page 1, so the new comment appears in server order.
     */
    private void postComment() {
        KeyboardHelper.hideSoftInput(this);
        HashMap<String, String> options = new HashMap<>();
        options.put("content", mPostCommentEdit.getText().toString());
        // A null replyId is still put in the map, meaning a comment on the article rather than a
        // reply.
        options.put("reply_id", replyId);
        mService.addDiscuss(articleId, options, new Callback<Object>() {
            @Override public void success(Object pageResponse, Response response) {
                ToastUtil.show("发布成功");
                mPostCommentEdit.setText("");
                refresh();
            }

            @Override public void failure(RetrofitError error) {
                RetrofitHelper.handleErrorWithMessage(error, "发布失败，请查看网络");
            }
        });
    }

    /**
     * On success the whole list reloads instead of removing one row, so paging restarts at page 1.
     */
    private void deleteComment(long discussId) {
        mService.deleteDiscuss(articleId, discussId, new Callback<Object>() {
            @Override public void success(Object pageResponse, Response response) {
                ToastUtil.show("删除成功");
                refresh();
            }

            @Override public void failure(RetrofitError error) {
                RetrofitHelper.handleErrorWithMessage(error, "删除失败，请查看网络");
            }
        });
    }

    /**
     * After a successful praise the count is raised on the in-memory comment and the praise is
     * stored per user, article and comment, which onPraiseClick checks next time.
     */
    private void praiseComment(final Discuss discuss) {
        mService.praiseDiscuss(articleId, discuss.id.intValue(), new Object(), new Callback<Object>() {
            @Override public void success(Object pageResponse, Response response) {
                discuss.approveNum += 1;
                mListAdapter.notifyDataSetChanged();
                savePraiseStateInDb(discuss);
            }

            @Override public void failure(RetrofitError error) {
                RetrofitHelper.handleErrorWithMessage(error, "操作失败，请查看网络");
            }
        });
    }

    /**
     * The position comes from the adapter's own rows, so no header offset is removed here.
     */
    @Override public void onPraiseClick(View view, int position) {
        if (UserSession.isLoggedIn()) {
            Discuss discuss = mListAdapter.getItem(position);
            try {
                // A stored row for this user, article and comment means the praise was already
                // given, so only a toast is shown; if the lookup throws, nothing is sent.
                if (JournalDiscussCacheDao.findByIds(UserSession.getUser().id.longValue(), discuss.articleId.intValue(), discuss.id.intValue()) != null) {
                    ToastUtil.show("你已点赞过");
                } else {
                    praiseComment(discuss);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } else {
            LoginActivity.start(this);
        }
    }

    /**
     * Records one praise row; a failed insert is only printed, so that praise could be offered
     * again later.
     */
    private void savePraiseStateInDb(Discuss discuss) {
        JournalDiscussCacheDao.DiscussCache discussCache = new JournalDiscussCacheDao.DiscussCache();
        discussCache.userId = UserSession.getUser().id;
        discussCache.articleId = discuss.articleId.intValue();
        discussCache.discussId = discuss.id.intValue();
        try {
            JournalDiscussCacheDao.insert(discussCache);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called through EventBus when a share finishes; the response is cast to BaseResp and its
     * errCode picks one of four toasts, with any unlisted code falling to the default message.
     */
    public void onEvent(Event.ShareResultEvent event) {
        String result = null;
        switch (((BaseResp) event.resp).errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = "发送成功";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "发送取消";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "发送被拒绝";
                break;
            default:
                result = "发送返回";
                break;
        }
        ToastUtil.show(result);
    }

    /**
     * Inflates the empty-list layout against the list and sets it as the ListView's own empty
     * view.
     */
    private void setEmptyView() {
        ViewGroup emptyViewLayout = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_comment_list_empty, mCommentList, false);

        mCommentList.setEmptyView(emptyViewLayout);
    }
}
