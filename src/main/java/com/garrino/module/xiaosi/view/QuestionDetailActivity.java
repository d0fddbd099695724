/*
 * Shows one question with its answers, and lets the viewer answer, append to, report, delete or
 * order against it while keeping the screen in step with the server. After the question id is read
 * from the intent, initData loads the question through QuestionApi. initViewWithQuestion then sets
 * up the header and bottom bar for the asker or for another user, and refershAnswer fetches the
 * first answer page. Answer paging shares pageIndex, isLoadMoreState, isLoading and mRequestSeq,
 * and a sequence number drops replies from superseded requests. Successful answers, appends,
 * adoptions, order results, pull-to-refresh and a QuestionRefreshEvent all reload the question and
 * therefore its answer list.
 */
package com.garrino.module.xiaosi.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garrino.app.application.UserSession;
import com.garrino.app.base.util.ImageUtils;
import com.garrino.app.base.util.ThreadPoolManager;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.base.view.BaseDialog;
import com.garrino.app.global.Event;
import com.garrino.app.util.KeyboardHelper;
import com.garrino.app.util.MessageTimeUtil;
import com.garrino.app.util.StringUtils;
import com.garrino.app.util.ToastUtil;
import com.garrino.app.widget.ContextMenu;
import com.garrino.app.widget.ExpandableTextView;
import com.garrino.app.widget.SquareImageView;
import com.garrino.module.common.api.AdviserQuestionApi;
import com.garrino.module.common.api.QuestionApi;
import com.garrino.module.common.core.ListViewLoadMoreHelper;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.Answer;
import com.garrino.module.common.model.ListResponse;
import com.garrino.module.common.model.Question;
import com.garrino.module.common.model.SingleRequest;
import com.garrino.module.common.model.User;
import com.garrino.module.common.view.CommonAlertDialog;
import com.garrino.module.common.view.ImageSwitcherActivity;
import com.garrino.module.message.easeim.EaseImHelper;
import com.garrino.module.more.view.AccountShowActivity;
import com.garrino.module.more.view.LoginActivity;
import com.garrino.module.more.view.GarrinoAnnualFeeActivity;
import com.garrino.module.xiaosi.core.AnswerListAdapter;
import com.garrino.module.garrino.view.MakeOrderActivity;
import com.garrino.xiaosi.R;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.teze.widget.TzDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Header and bottom-bar buttons share one click switch, and answer rows share one long-click
 * handler; the inflated header occupies list position 0.
 */
public class QuestionDetailActivity extends BaseActivity implements OnClickListener, OnItemLongClickListener {
    /**
     * Public result code; onActivityResult compares the request code against the literal 2, which
     * equals this value, and only for that code passes RESULT_OK on to the caller.
     */
    public static final int REQUEST_CODE_BUY_CUSTOMIZE = 2;

    private static final String EXTRA_QUESTION_ID = "extra_question_id";
    private static final String EXTRA_SHOW_SELF_ANSWER = "extra_show_self_answer";
    /**
     * Used for both make-order launches; a successful result reloads the question but is not
     * passed on to this screen's caller.
     */
    private static final int REQUEST_CODE_MAKE_ORDER = 1;

    /**
     * Read from the intent; -1 means the extra was absent.
     */
    private long mQuestionId;
    private Question mQuestion;

    private QuestionApi mQuestionService;
    private AdviserQuestionApi mAnswerService;

    private AnswerListAdapter mAnswerListAdapter;
    private List<Answer> mAnswers;
    /**
     * When true the answer request asks only for the viewer's own answers, and results replace the
     * list instead of going through paging; non-askers of charge or customize questions are forced
     * into this mode.
     */
    private boolean mShowSelfAnswerOnly;

    private ListView answerListView;
    private GridLayout imageGrid;
    private LinearLayout bottomLayout;
    private ImageView avatar;  //头像
    private ImageView askStateImage;   //问题状态
    private ImageView chartImage;  //聊天按钮
    private TextView questionMoney;  //悬赏金额
    private TextView askState;  //问题状态
    private TextView askTitle;  //问题标题
    private ExpandableTextView askContent; //问题内容
    private TextView askCategory;    //问题分类
    private TextView timeLabel;  //问题创建时间
    private TextView areaLabel;  //地域
    private TextView replyCount;
    private TextView replyCountRight;
    private ImageView editButton;
    private EditText answerEdit;
    private ViewGroup answerButtonLayout;  //回复编辑框布局
    private LinearLayout appendContentLayout;
    private Button replyButton;
    private Button directMarkOrderButton;  //赚定制费按钮
    private Button makeOrderButton;
    private ViewGroup makeOrderLayout;
    private PtrFrameLayout mPtrFrame;
    private boolean isFirstLoadCompleted;
    private ListViewLoadMoreHelper mLoadMoreHelper;
    /**
     * True while a next-page request is the latest one, so success appends items and failure rolls
     * pageIndex back.
     */
    private boolean isLoadMoreState = false;
    /**
     * Incremented for each first-page fetch and reused by load-more; callbacks carrying an older
     * value are ignored.
     */
    private int mRequestSeq = 0;
    /**
     * Blocks loadMore from starting a second page request while one is pending; cleared in
     * onLoadSuccess and onLoadFail.
     */
    private boolean isLoading = false;
    /**
     * Set by pull-to-refresh so the getQuestion callbacks know to call refreshComplete.
     */
    private boolean isRefresh = false;
    /**
     * One-based page number sent as the start parameter.
     */
    private int pageIndex = 1;

    /**
     * Service id of the first answer in the latest list; a positive value means an order exists,
     * so the button reads 修改订单, and the id is handed to MakeOrderActivity.
     */
    private Long garrinoServiceId;

    /**
     * Session user captured on every loadQuestion; null is treated as a viewer who is not the
     * asker.
     */
    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before the layout is set so mQuestionId is known early; registering lets
        // onEvent receive refresh events until onDestroy unregisters.
        super.onCreate(savedInstanceState);
        getIntentData();
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_xiaosi_question_detail);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A missing id extra yields the default -1, which is reported through onDataException;
     * exceptions while reading extras are only printed.
     */
    private void getIntentData() {
        try {
            mQuestionId = getIntent().getLongExtra(EXTRA_QUESTION_ID, -1);
            mShowSelfAnswerOnly = getIntent().getBooleanExtra(EXTRA_SHOW_SELF_ANSWER, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mQuestionId == -1) {
            onDataException();
        }
    }

    @Override
    protected void initView() {
        answerListView = (ListView) findViewById(R.id.answerListView);
        // The question summary is a list header so it scrolls with the answers; because it sits at
        // position 0, onItemLongClick subtracts one to reach adapter items.
        View headerView = getLayoutInflater().inflate(R.layout.view_question_detail_top, null, false);
        answerListView.addHeaderView(headerView);
        imageGrid = (GridLayout) findViewById(R.id.imageGrid);

        appendContentLayout = (LinearLayout) findViewById(R.id.appendContentLayout);
        bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
        avatar = (ImageView) findViewById(R.id.avatar);
        askStateImage = (ImageView) findViewById(R.id.askStateImage);
        chartImage = (ImageView) findViewById(R.id.chartImage);
        questionMoney = (TextView) findViewById(R.id.questionMoney);
        askState = (TextView) findViewById(R.id.askState);
        askTitle = (TextView) findViewById(R.id.askTitle);
        askContent = (ExpandableTextView) findViewById(R.id.askContent);
        askCategory = (TextView) findViewById(R.id.askCategory);
        timeLabel = (TextView) findViewById(R.id.timeLabel);
        areaLabel = (TextView) findViewById(R.id.areaLabel);
        replyCount = (TextView) findViewById(R.id.replyCount);
        replyCountRight = (TextView) findViewById(R.id.replyCountRight);
        editButton = (ImageView) findViewById(R.id.editButton);
        answerEdit = (EditText) findViewById(R.id.answerEdit);
        replyButton = (Button) findViewById(R.id.replyButton);
        makeOrderLayout = (ViewGroup) findViewById(R.id.makeOrderLayout);
        makeOrderButton = (Button) findViewById(R.id.makeOrderButton);
        answerButtonLayout = (ViewGroup) findViewById(R.id.answerButtonLayout);
        directMarkOrderButton = (Button) findViewById(R.id.directMakeOrderButton);
        editButton.setOnClickListener(this);
        replyButton.setOnClickListener(this);
        chartImage.setOnClickListener(this);
        makeOrderButton.setOnClickListener(this);
        directMarkOrderButton.setOnClickListener(this);
        mPtrFrame = (PtrFrameLayout) findViewById(R.id.ptrFrame);
        mPtrFrame.setPtrHandler(new PtrHandler() {


            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-to-refresh reloads the whole question, which in turn refetches answer page
                // one; the flag lets either getQuestion callback close the refresh animation.
                isRefresh = true;
                loadQuestion();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh may begin only when the list content cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    /**
     * Advances the page before fetching; onLoadFail undoes the increment if the request fails or
     * returns nothing. A call while isLoading is set is ignored, for example a second scroll to
     * the bottom while page 3 is pending.
     */
    private void loadMore() {
        if (!isLoading) {
            isLoading = true;
            pageIndex++;
            isLoadMoreState = true;
            getAnswers();
        }
    }

    /**
     * 加载失败
     */
    private void onLoadFail() {
        isLoading = false;
        // Only a load-more failure rolls the page back, clamped at 1: pageIndex 3 becomes 2, while
        // a first-page failure leaves it at 1.
        if (isLoadMoreState) {
            pageIndex--;
            pageIndex = pageIndex < 1 ? 1 : pageIndex;
        }
        mAnswerListAdapter.notifyDataSetChanged();
    }

    /**
     * 加载成功
     *
     * @param arr 列表数据
     */
    public void onLoadSuccess(List<Answer> arr) {
        isLoading = false;

        // An empty page counts as a failure: the page is rolled back and the helper is told
        // loading finished, so paging stops at the end. The list must be non-null. This method
        // runs only outside self-only mode, and each branch of initViewWithQuestion that leaves
        // that mode off has already created mLoadMoreHelper.
        if (mAnswerListAdapter != null && !arr.isEmpty()) {
            if (isLoadMoreState) {
                mAnswerListAdapter.addItems(arr);
            } else {
                mAnswerListAdapter.setItems(arr);
            }
            mAnswerListAdapter.notifyDataSetChanged();
            mLoadMoreHelper.onLoadSuccess();
        } else {
            onLoadFail();
            mLoadMoreHelper.onLoadFinish();
        }
    }

    @Override
    protected void initData() {
        setTitleText("咨询详情");
        showBackBtn(true);
        isFirstLoadCompleted = true;
        // Both services are created before the first load; every question, answer, append and
        // delete call below depends on them.
        mQuestionService = RetrofitHelper.getAdapter().create(QuestionApi.class);
        mAnswerService = RetrofitHelper.getAdapter().create(AdviserQuestionApi.class);
        loadQuestion();
    }

    /**
     * Starts the screen with the self-answer flag off; the flag may still be forced on once the
     * question type is known.
     */
    public static void start(Context context, long questionId) {
        start(context, questionId, false);
    }

    public static void start(Context context, long questionId, boolean showSelfAnswerOnly) {
        Intent intent = new Intent(context, QuestionDetailActivity.class);
        intent.putExtra(EXTRA_QUESTION_ID, questionId);
        intent.putExtra(EXTRA_SHOW_SELF_ANSWER, showSelfAnswerOnly);
        context.startActivity(intent);
    }

    /**
     * Result variant; the caller receives RESULT_OK after an answer is sent from the bottom reply
     * button, after an answer is adopted, or when a request-code-2 child returns OK.
     */
    public static void startForResult(Activity activity, long questionId, int requestCode) {
        startForResult(activity, questionId, requestCode, false);
    }

    public static void startForResult(Activity activity, long questionId, int requestCode, boolean showSelfAnswerOnly) {
        Intent intent = new Intent(activity, QuestionDetailActivity.class);
        intent.putExtra(EXTRA_QUESTION_ID, questionId);
        intent.putExtra(EXTRA_SHOW_SELF_ANSWER, showSelfAnswerOnly);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result reloads the question, whatever the request code; only code 2 also marks
        // this screen's own result as OK.
        if (resultCode == RESULT_OK) {
            loadQuestion();
            if (requestCode == 2) {
                setResult(RESULT_OK);
            }
        }
    }

    /**
     * 加载问题详情
     */
    private void loadQuestion() {
        // Shows progress and refreshes mUser so ownership is recomputed on every load, then runs
        // the API call from the pool. The progress stays up through the question fetch and is
        // hidden by the answer callbacks or by the question failure path.
        showProgress();
        mUser = UserSession.getUser();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                getQuestion();
            }
        };
        //放线程里加载，调接口
        ThreadPoolManager.getInstance().execute(task);
    }

    private void getQuestion() {
        // Success stores the question and rebuilds the whole screen, which replaces the adapter
        // and refetches page one; progress is not hidden here because getAnswers does it. Either
        // outcome ends a pull-to-refresh that started it.
        mQuestionService.getQuestion(mQuestionId, new Callback<Question>() {
            @Override
            public void success(Question question, Response response) {
                mQuestion = question;
                initViewWithQuestion();
                if (isRefresh) {
                    mPtrFrame.refreshComplete();
                    isRefresh = false;
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgress();
                RetrofitHelper.handleError(error);
                if (isRefresh) {
                    mPtrFrame.refreshComplete();
                    isRefresh = false;
                }
            }
        });
    }

    /**
     * 初始化页面显示
     */
    private void initViewWithQuestion() {
        // The title follows the question type; only customize questions also change the answer
        // hint.
        if (mQuestion.type == Question.TYPE_CHARGE_QUESTION) {
            setTitleText("悬赏咨询详情");
        } else if (mQuestion.type == Question.TYPE_FREE_QUESTION) {
            setTitleText("免费咨询详情");
        } else if (mQuestion.type == Question.TYPE_CUSTOMIZE) {
            setTitleText("定制任务详情");
            answerEdit.setHint("您不想对他说点什么？");
        }
        initQuestionView();
        answerListView.setOnItemLongClickListener(this);
        // Ownership compares the session user's id with the asker's id; a missing user or id
        // selects the non-asker branch.
        if (mUser != null && mUser.id != null && mUser.id.equals(mQuestion.user.id)) {
            chartImage.setVisibility(View.GONE);
            // 问题所有者
            addLoadMoreHelper();
            // Statuses 9 and 5 hide the append button; any other status lets the asker add
            // content.
            if (mQuestion.status == 9 || mQuestion.status == 5) {
                editButton.setVisibility(View.GONE);
            } else {
                editButton.setVisibility(View.VISIBLE);
            }
            replyCountRight.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            initAnswerListAdapter(1);
            // An open charge question (status 2) with less than one unit of remainTime left, shown
            // in the header as hours, prompts the asker with the ending reminder.
            if (mQuestion.type == Question.TYPE_CHARGE_QUESTION && mQuestion.status == 2 && mQuestion.remainTime < 1) {
                showEndingRemind();
            }
            if (mQuestion.type == Question.TYPE_CUSTOMIZE) {
                replyCount.setText("意向者：" + mQuestion.answerNum);
            } else {
                replyCount.setText("回答数：" + mQuestion.answerNum);
            }
        } else {
            // Non-askers can open the asker's profile from the avatar, and get the chat button
            // only on customize questions.
            avatar.setOnClickListener(this);
            editButton.setVisibility(View.GONE);
            initAnswerListAdapter(2);
            if (mQuestion.type == Question.TYPE_CUSTOMIZE) {
                chartImage.setVisibility(View.VISIBLE);
            } else {
                chartImage.setVisibility(View.GONE);
            }
            // Non-askers of charge and customize questions see only their own answers, with no
            // load-more helper; free questions page through all answers.
            if (mQuestion.type == Question.TYPE_CHARGE_QUESTION || mQuestion.type == Question.TYPE_CUSTOMIZE) {
                mShowSelfAnswerOnly = true;
                if (mQuestion.type == Question.TYPE_CUSTOMIZE) {
                    replyCount.setText("意向者：" + mQuestion.answerNum);
                    replyCountRight.setVisibility(View.GONE);
                } else {
                    replyCount.setText("我的回答");
                    replyCountRight.setVisibility(View.VISIBLE);
                    replyCountRight.setText("回答数：" + mQuestion.answerNum);
                }
            } else {
                addLoadMoreHelper();
                replyCountRight.setVisibility(View.GONE);
                replyCount.setText("回答数：" + mQuestion.answerNum);
            }
            // Rows start editable and are locked again below when the viewer has answered but the
            // question is no longer at status 2.
            mAnswerListAdapter.setIsEditable(true);
            // Once answered, the bottom bar stays hidden unless an open customize question needs
            // the make-order controls instead of the answer box.
            if (mQuestion.hasAnswered()) {
                bottomLayout.setVisibility(View.GONE);
                if (mQuestion.status == 2) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    if (mQuestion.type == Question.TYPE_CUSTOMIZE) {
                        bottomLayout.setVisibility(View.VISIBLE);
                        makeOrderLayout.setVisibility(View.VISIBLE);
                        answerButtonLayout.setVisibility(View.GONE);
                    }
                } else {
                    mAnswerListAdapter.setIsEditable(false);
                }
            } else {
                bottomLayout.setVisibility(View.VISIBLE);
                makeOrderLayout.setVisibility(View.GONE);
                answerButtonLayout.setVisibility(View.VISIBLE);
                // 当用户未回答提问时
                // 显示回答的 布局框
                OnClickListener onClickListener = new OnClickListener() {
                    // The edit box stays unfocusable until this runs, so a logged-out user is sent
                    // to login instead of typing; only a tap on the edit box itself, not the
                    // surrounding layout, opens the keyboard.
                    @Override
                    public void onClick(View v) {
                        // 未登录
                        if (!UserSession.isLoggedIn()) {
                            answerEdit.setFocusable(false);
                            LoginActivity.start(QuestionDetailActivity.this);
                            return;
                        }

                        //设置可以获得焦点
                        answerEdit.setFocusable(true);
                        answerEdit.setFocusableInTouchMode(true);
                        //请求获得焦点
                        answerEdit.requestFocusFromTouch();
                        if (v.equals(answerEdit)) {
                            KeyboardHelper.showSoftInput(QuestionDetailActivity.this);
                        }
                    }
                };

                // Starting unfocusable makes the first tap fire the click listener instead of
                // focusing the field.
                answerEdit.setFocusable(false);
                answerButtonLayout.setOnClickListener(onClickListener);
                answerEdit.setOnClickListener(onClickListener);
                // Customize questions offer a direct order button and label the send button 发出意向;
                // other types get a plain 回答 button.
                if (mQuestion.type == Question.TYPE_CUSTOMIZE) {
                    directMarkOrderButton.setVisibility(View.VISIBLE);
                    replyButton.setText("发出意向");
                } else {
                    //回答按钮
                    directMarkOrderButton.setVisibility(View.GONE);
                    replyButton.setText("回答");
                }
                // Answering is enabled at status 2 for users with an opened Garrino account whose
                // fee is valid, or for any such user on a free question. An opened account with an
                // invalid fee gets the annual-fee prompt on non-free questions. Users without an
                // account get neither.
                if (mQuestion.status == 2 && mUser != null && mUser.hasOpenGarrino()
                        && (mUser.adviser.isValidGarrino() || mQuestion.type == Question.TYPE_FREE_QUESTION)) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
                } else if (mQuestion.type != Question.TYPE_FREE_QUESTION && mUser != null && mUser.hasOpenGarrino() && !mUser.adviser.isValidGarrino()) {
                    showNoPayAlertDialog();
                }
            }
        }
        refershAnswer();
    }

    /**
     * Warns that the annual fee is unpaid; OK opens the fee screen for the current user.
     */
    private void showNoPayAlertDialog() {
        CommonAlertDialog dialog = new CommonAlertDialog(this);
        dialog.setContentText("您尚未缴纳年费，仅能赢点赞，无法提供收费服务");
        dialog.setOkButtonText("立即缴纳");
        dialog.setOnOkbuttonClickListener(new BaseDialog.OnOkButtonClickListener() {
            @Override
            public void onOkClick() {
                GarrinoAnnualFeeActivity.start(QuestionDetailActivity.this, mUser);
            }
        });
        dialog.show();
    }

    /**
     * Creates the helper once; later reloads reuse it, so it stays on answerListView even when the
     * adapter is replaced.
     */
    private void addLoadMoreHelper() {
        if (mLoadMoreHelper == null) {
            mLoadMoreHelper = new ListViewLoadMoreHelper(answerListView);
            mLoadMoreHelper.setLoadMoreListener(new ListViewLoadMoreHelper.LoadMoreListener() {
                @Override
                public void onLoadMore() {
                    loadMore();
                }
            });
        }
    }

    /**
     * 初始化适配器
     */
    private void initAnswerListAdapter(int userType) {
        // A new adapter and empty backing list are built on every question load, dropping earlier
        // items and listeners. userType is 1 for the asker and 2 for everyone else.
        mAnswerListAdapter = new AnswerListAdapter(this, userType);
        mAnswers = new ArrayList<>();
        mAnswerListAdapter.setItems(mAnswers);
        answerListView.setAdapter(mAnswerListAdapter);

        // Row edits go through the same answer call as the bottom box but do not set RESULT_OK.
        mAnswerListAdapter.setOnEditAnswerListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onReplyButtonClick((EditText) v, false);
            }
        });
        OnClickListener refreshListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                getQuestion();
            }
        };
        // Adoption marks the result OK so a caller learns the question changed, then reloads.
        OnClickListener adoptListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                getQuestion();
            }
        };
        mAnswerListAdapter.setOnAdoptAnswerListener(adoptListener);
        mAnswerListAdapter.setOnActionCompletedListener(refreshListener);
        mAnswerListAdapter.setQuestion(mQuestion);
    }

    /**
     * Fills the header from mQuestion on every load, so each view is reset rather than appended
     * to.
     */
    private void initQuestionView() {
        updateImageGrid();
        ImageUtils.displayUrlCropped(mQuestion.user.avatar, avatar, R.drawable.bg_avatar_default);
        if (mQuestion.type == Question.TYPE_FREE_QUESTION) {
            questionMoney.setVisibility(View.GONE);
        } else if (mQuestion.type == Question.TYPE_CHARGE_QUESTION) {
            // The price is cast to int, so 12.8 displays as ￥12.
            questionMoney.setText("￥" + (int) mQuestion.price);
            questionMoney.setVisibility(View.VISIBLE);
        } else if (mQuestion.type == Question.TYPE_CUSTOMIZE) {
            questionMoney.setText("预算￥" + (int) mQuestion.price);
            questionMoney.setVisibility(View.VISIBLE);
        }
        // Status 2 shows a red clock with hours left, or the status text for customize questions;
        // status 5 is red with its status text; all other statuses are gray.
        if (mQuestion.status == 2) {
            ImageUtils.displayResourceCropped(R.drawable.ic_clock_red_small, askStateImage, R.drawable.ic_clock_red_small);
            if (mQuestion.type == Question.TYPE_CUSTOMIZE) {
                askState.setText(Question.getStatusText(mQuestion.status));
            } else {
                askState.setText(String.format("剩%s小时", StringUtils.formatFloat(mQuestion.remainTime)));
            }
            askState.setTextColor(getResources().getColor(R.color.text_red));
        } else if (mQuestion.status == 5) {
            ImageUtils.displayResourceCropped(R.drawable.ic_clock_red_small, askStateImage, R.drawable.ic_clock_red_small);
            askState.setText(Question.getStatusText(mQuestion.status));
            askState.setTextColor(getResources().getColor(R.color.text_red));
        } else {
            ImageUtils.displayResourceCropped(R.drawable.ic_clock_gray_small, askStateImage, R.drawable.ic_clock_gray_small);
            askState.setText(Question.getStatusText(mQuestion.status));
            askState.setTextColor(getResources().getColor(R.color.text_main_gray));
        }
        askTitle.setText(mQuestion.title);
        askContent.setText(mQuestion.content);
        askCategory.setText(mQuestion.categoryName);
        timeLabel.setText(MessageTimeUtil.formatMessageTime(mQuestion.time));
        areaLabel.setText(mQuestion.areaName);

        // Cleared first so repeated loads do not stack duplicate append rows.
        appendContentLayout.removeAllViews();
        if (mQuestion.children.size() > 0) {
            for (Question.QuestionAppend append : mQuestion.children) {
                View view = getLayoutInflater().inflate(R.layout.question_detail_append_ask, null, false);
                TextView contentText = (TextView) view.findViewById(R.id.replyContent);
                TextView timeText = (TextView) view.findViewById(R.id.time);
                contentText.setText(append.content);
                timeText.setText(MessageTimeUtil.formatMessageTime(append.time));
                appendContentLayout.addView(view);
            }
        }
    }

    /**
     * 更新问题附图内容框
     */
    private void updateImageGrid() {
        // Hides the grid when there are no attachments; otherwise the grid weight is
        // min(attachment count, column count). With 3 columns, 2 images give weight 2 and 5 images
        // give weight 3.
        if (mQuestion.attachs == null || mQuestion.attachs.size() == 0) {
            imageGrid.setVisibility(View.GONE);
        } else {
            imageGrid.setVisibility(View.VISIBLE);
            imageGrid.removeAllViews();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageGrid.getLayoutParams();
            if (mQuestion.attachs.size() < imageGrid.getColumnCount()) {
                layoutParams.weight = mQuestion.attachs.size();
            } else {
                layoutParams.weight = imageGrid.getColumnCount();
            }
            imageGrid.setLayoutParams(layoutParams);
            for (int i = 0; i < mQuestion.attachs.size(); i++) {
                SquareImageView img = new SquareImageView(this);
                GridLayout.LayoutParams layoutParams1 = new GridLayout.LayoutParams();
                // Column is i modulo the column count; with 3 columns the fourth image (i = 3)
                // wraps to column 0.
                layoutParams1.columnSpec = GridLayout.spec(i % imageGrid.getColumnCount(), 1f);
                img.setLayoutParams(layoutParams1);
                ImageUtils.displayUrlCropped(mQuestion.attachs.get(i).url, img, R.drawable.bg_image_load_fail);
                imageGrid.addView(img);
                // Copied to a final local so each image opens the switcher at its own position.
                final int index = i;
                img.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageSwitcherActivity.start(QuestionDetailActivity.this, mQuestion.attachs, index);
                    }
                });
            }
        }
    }

    /**
     * Resets to page 1 outside load-more mode, so getAnswers takes a new sequence number and
     * ignores replies to older requests. It then clears the rows and scrolls to the first row
     * under the header.
     */
    private void refershAnswer() {
        isLoadMoreState = false;
        pageIndex = 1;
        mAnswerListAdapter.clearItem();
        answerListView.setSelectionAfterHeaderView();
        getAnswers();
    }

    private void getAnswers() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("start", pageIndex);
        params.put("is_self", mShowSelfAnswerOnly);
        // Page fetches keep the current number while first-page fetches take a new one: if page 2
        // is pending with seq 4 and a refresh starts, seq becomes 5 and the page-2 reply is
        // dropped.
        final int seq = isLoadMoreState ? mRequestSeq : ++mRequestSeq;
        mQuestionService.getQuestionAnswers(mQuestionId, params, new Callback<ListResponse<Answer>>() {
            @Override
            public void success(ListResponse<Answer> answerListResponse, Response response) {
                if (seq != mRequestSeq)
                    return;
                // Self-only results replace the list directly and skip the paging bookkeeping.
                if (mShowSelfAnswerOnly) {
                    mAnswerListAdapter.setItems(answerListResponse.data);
                    mAnswerListAdapter.notifyDataSetChanged();
                } else {
                    onLoadSuccess(answerListResponse.data);
                }
                // In self-only mode the first answer is the viewer's own, so its service id
                // decides whether the button creates or modifies an order; an empty page leaves
                // the previous id and label.
                if (answerListResponse.data.size() > 0) {
                    garrinoServiceId = answerListResponse.data.get(0).serviceId;
                    if (garrinoServiceId != null && garrinoServiceId > 0) {
                        makeOrderButton.setText("修改订单");
                    } else {
                        makeOrderButton.setText("制作订单");
                    }
                }

                // Ends the progress raised by loadQuestion or by a submit flow.
                hideProgress();
            }

            @Override
            public void failure(RetrofitError error) {
                // Stale failures are ignored too; otherwise the page is rolled back, the helper is
                // told if one was created, and progress is hidden.
                if (seq != mRequestSeq)
                    return;
                RetrofitHelper.handleError(error);
                onLoadFail();
                if (mLoadMoreHelper != null) mLoadMoreHelper.onLoadFail();
                hideProgress();
            }
        });
    }

    /**
     * Shows the remaining time for the asker's charge question; OK reloads the question.
     */
    private void showEndingRemind() {
        ChargeQuestionEndingRemindDialog dialog =
                new ChargeQuestionEndingRemindDialog(this, mQuestion.remainTime, mQuestion.id);
        dialog.setOnOkbuttonClickListener(new BaseDialog.OnOkButtonClickListener() {
            @Override
            public void onOkClick() {
                loadQuestion();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar:
                AccountShowActivity.start(this, mQuestion.user.id);
                break;
            case R.id.makeOrderButton:
                // Opens order editing with empty content and the flag off, keyed by the current
                // service id.
                MakeOrderActivity.startForResult(this, garrinoServiceId, mQuestion, "", false, REQUEST_CODE_MAKE_ORDER);
                break;
            case R.id.directMakeOrderButton:
                // Starts an order from whatever the viewer typed in the answer box, with the flag
                // on.
                String customContent = answerEdit.getText().toString();
                MakeOrderActivity.startForResult(this, garrinoServiceId, mQuestion, customContent, true, REQUEST_CODE_MAKE_ORDER);
                break;
            case R.id.replyButton:
                onReplyButtonClick(answerEdit, true);
                break;
            case R.id.editButton:
                onEditButtonClick();
                break;
            case R.id.chartImage:
                onChartImageClick();
                break;
            default:
                break;
        }
    }

    /**
     * Only the first append is prefilled, so the dialog edits that content. The progress shown on
     * OK is cleared by appendQuestion's failure path or by the reload chain after success.
     */
    private void onEditButtonClick() {
        final TzDialog dialog = new TzDialog(this);
        dialog.setContentView(R.layout.dialog_xiaosi_question_append);
        dialog.show(Gravity.CENTER, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final EditText appendEdit = (EditText) dialog.findViewById(R.id.appendEdit);
        if (mQuestion.children.size() > 0) {
            appendEdit.setText(mQuestion.children.get(0).content);
        }
        dialog.findViewById(R.id.ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showProgress();
                String appendContent = appendEdit.getText().toString().trim();
                appendQuestion(appendContent);
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 回复按钮点击事件
     */
    private void onReplyButtonClick(EditText editText, final boolean isActivityResultOk) {
        // Blank text after trimming shows an alert, with the wording depending on type, and sends
        // nothing; otherwise the untrimmed text is posted. isActivityResultOk is true only for the
        // bottom reply button.
        KeyboardHelper.hideSoftInput(this);
        if (editText.getText().toString().trim().length() == 0) {
            String error = "回答内容不能为空";
            if (mQuestion.type == Question.TYPE_CUSTOMIZE) {
                error = "意向内容不能为空";
            }
            new AlertDialog.Builder(this).setMessage(error).setPositiveButton("好的", null).show();
        } else {
            SingleRequest request = new SingleRequest();
            request.content = editText.getText().toString();
            mAnswerService.answerQuestion(mQuestionId, request, new Callback<Object>() {
                @Override
                public void success(Object answerResponse, Response response) {
                    ToastUtil.show("提交回答成功");
                    // The bottom bar is hidden at once; the reload then rebuilds the view in its
                    // answered state.
                    bottomLayout.setVisibility(View.GONE);
                    getQuestion();
                    if (isActivityResultOk) {
                        setResult(RESULT_OK);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    RetrofitHelper.handleError(error);
                    hideProgress();
                }
            });
            // Progress is raised after the call is queued; on success the reload chain hides it.
            showProgress();
        }
    }

    /**
     * Opens a chat with the asker and reports the visit; any exception, such as one from a missing
     * extend object, is printed and swallowed.
     */
    private void onChartImageClick() {
        try {
            EaseImHelper.openChat(this, mQuestion.user.extend.imUid);
            EaseImHelper.reportUserVisit(mQuestion.user.id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Success reloads the question so the new append appears; failure hides the progress raised by
     * the edit dialog.
     */
    private void appendQuestion(String appendContent) {
        SingleRequest request = new SingleRequest();
        request.content = appendContent;
        mQuestionService.appendQuestion(mQuestionId, request, new Callback<Object>() {
            @Override
            public void success(Object appendResponse, Response response) {
                ToastUtil.show("补充问题成功");
                getQuestion();
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleError(error);
                hideProgress();
            }
        });
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // Position 0 is the question header and gets no menu.
        if (position != 0) {
            final Answer answer = mAnswerListAdapter.getItem(position - 1);
            if (answer != null) {
                final long userId = answer.user.id;
                final long answerId = answer.id;

                // Viewers who are not the asker get a delete option, and the asker gets a report
                // option.
                if (mUser == null ||
                        mUser.id == null ||
                        !mUser.id.equals(mQuestion.user.id)) {
                    // No menu for closed questions (status 9 or 5), adopted answers or customize
                    // questions; the long click is still consumed.
                    if (9 == mQuestion.status ||
                            5 == mQuestion.status ||
                            answer.isAdopt || mQuestion.type == Question.TYPE_CUSTOMIZE) {
                        return true;
                    }
                    ContextMenu contextMenu = new ContextMenu(QuestionDetailActivity.this, new String[]{"删除"});
                    final ContextMenu menu = contextMenu;
                    menu.setItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View dialog, final int location, long id) {
                            menu.dismiss();
                            // 删除长按的那一条回答（减去列表头）
                            doDeleteAnswer(answerId, position - 1);
                        }
                    });
                    menu.show(view);
                } else {
                    ContextMenu contextMenu = new ContextMenu(QuestionDetailActivity.this, new String[]{"举报"});
                    final ContextMenu menu = contextMenu;
                    menu.setItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View dialog, final int location, long id) {
                            menu.dismiss();
                            onReportButtonClick(userId, answerId);
                        }
                    });
                    menu.show(view);
                }
            }
        }
        // Returning true consumes every long click, including one on the header.
        return true;
    }

    private void onReportButtonClick(long userId, long answerId) {
        String action;
        // Charge questions report as QuestionRewardAnswer; every other type reports as
        // QuestionNormalAnswer.
        if (mQuestion.type == Question.TYPE_CHARGE_QUESTION) {
            action = "QuestionRewardAnswer";
        } else {
            action = "QuestionNormalAnswer";
        }
        ReportDialog dialog = new ReportDialog(QuestionDetailActivity.this, userId, action, answerId);
        dialog.show();
    }

    /**
     * Removes the row at the position captured when the menu opened, without reloading the
     * question. Exceptions from the removal are printed, so the progress still closes and the
     * toast still shows.
     */
    private void doDeleteAnswer(long answerId, final int location) {
        showProgress();
        mAnswerService.deleteAnswer(answerId, new Callback<Object>() {
            @Override
            public void success(Object responseArg, Response response) {
                try {
                    if (mAnswerListAdapter != null) {
                        mAnswerListAdapter.removeItem(location);
                        mAnswerListAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                hideProgress();
                ToastUtil.show("删除成功");
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgress();
                RetrofitHelper.handleErrorWithMessage(error, "删除失败");
            }
        });
    }

    /**
     * EventBus calls this for each QuestionRefreshEvent posted while registered; it reloads the
     * question with the current session user.
     */
    public void onEvent(Event.QuestionRefreshEvent event) {
        loadQuestion();
    }
}
