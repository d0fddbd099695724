/*
 * Renders each answer to a question as a list row and handles the row's actions: opening the
 * adviser's page, praising, adding the adviser as a candidate, adopting, editing, paying, quick
 * transfer and chat. getView inflates or reuses a row and hands the Answer to an AnswerViewHolder.
 * Its bind fills the views, and updateActionVisibility picks which controls show from the
 * adapter's mode, the shared Question, the logged-in user and the answer's flags. Server actions
 * show a progress indicator on the hosting BaseActivity, then on success either call the
 * registered listener or hide the indicator. setQuestion must be called before rows are bound,
 * because binding reads the question's type, status and user.
 */
package com.garrino.module.xiaosi.core;

import android.text.TextUtils;
import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrino.app.application.UserSession;
import com.garrino.app.base.util.ImageUtils;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.util.MessageTimeUtil;
import com.garrino.app.util.StringUtils;
import com.garrino.app.util.ToastUtil;
import com.garrino.app.widget.ExpandableTextView;
import com.garrino.module.common.api.FavoriteAdviserApi;
import com.garrino.module.common.api.QuestionApi;
import com.garrino.module.common.core.CommonAdapter;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.Answer;
import com.garrino.module.common.model.Question;
import com.garrino.module.common.model.SingleRequest;
import com.garrino.module.common.model.User;
import com.garrino.module.message.easeim.EaseImHelper;
import com.garrino.module.more.view.TransferSecondStepActivity;
import com.garrino.module.more.view.GarrinoShowActivity;
import com.garrino.module.xiaosi.view.BuyCustomizeActivity;
import com.garrino.xiaosi.R;

import in.teze.widget.TzDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 回答列表
 */
public class AnswerListAdapter extends CommonAdapter<Answer> {

    /**
     * When true, rows whose answer was written by the logged-in user show the edit button in the
     * non-XIAOSI layout; it is read at bind time, so a change shows only after rows are redrawn.
     */
    private boolean isEditable;
    /**
     * Display mode fixed at construction: TYPE_XIAOSI selects the asker-side controls, and any
     * other value selects the adviser-side layout.
     */
    private int mType;

    public static final int TYPE_XIAOSI = 1;

    public static final int TYPE_GARRINO = 2;

    public void setOnEditAnswerListener(View.OnClickListener onEditAnswerListener) {
        this.onEditAnswerListener = onEditAnswerListener;
    }

    public void setOnAdoptAnswerListener(View.OnClickListener onAdoptAnswerListener) {
        this.onAdoptAnswerListener = onAdoptAnswerListener;
    }

    public void setOnActionCompletedListener(View.OnClickListener onActionCompletedListener) {
        this.onActionCompletedListener = onActionCompletedListener;
    }

    /**
     * Called after a successful server action or an edit save, each with a view from the row (the
     * edit field, the adopt button or the candidate icon); when one is set, hiding the progress
     * indicator is left to it.
     */
    private View.OnClickListener onEditAnswerListener, onAdoptAnswerListener, onActionCompletedListener;
    /**
     * Question shared by every row, read while binding for the adopt label and control visibility,
     * so it must be non-null before any row is bound.
     */
    private Question mQuestion;

    public AnswerListAdapter(Context context, int type) {
        super(context);
        mType = type;
    }

    public void setQuestion(Question question) {
        mQuestion = question;
    }

    public void setIsEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Answer item = getItem(position);
        AnswerViewHolder holder;
        if (convertView == null) {
            // Inflates against the parent without attaching, and keeps the holder in the view's
            // tag so a recycled row skips the findViewById lookups.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_xiaosi_answer_list, parent, false);
            holder = new AnswerViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AnswerViewHolder) convertView.getTag();
        }

        // Binding runs on every call, including for recycled rows, so each view state bind touches
        // must be set in every branch or the previous answer's state stays visible.
        holder.bind(position, item);
        return convertView;
    }

    /**
     * Holds a row's views and the Answer last bound to it; every click handler except adopt reads
     * that answer field, so it acts on whatever item the row currently shows.
     */
    public class AnswerViewHolder implements View.OnClickListener {
        LinearLayout functionLayout;
        TextView editButton;
        ImageView avatarImage, goodImage, addCandidatesImage, chartImage;
        TextView adviserNameText;
        TextView adoptButton;
        ExpandableTextView answerContent;
        TextView timeLabel;
        EditText answerEdit;
        Answer answer;
        Button payButton;
        TextView payText;
        TextView quickPayButton;

        public AnswerViewHolder(View convertView) {
            functionLayout = (LinearLayout) convertView.findViewById(R.id.xiaosiFunction);
            editButton = (TextView) convertView.findViewById(R.id.editButton);
            avatarImage = (ImageView) convertView.findViewById(R.id.avatar);
            goodImage = (ImageView) convertView.findViewById(R.id.goodImage);
            addCandidatesImage = (ImageView) convertView.findViewById(R.id.addCandidatesImage);
            chartImage = (ImageView) convertView.findViewById(R.id.chartImage);
            adviserNameText = (TextView) convertView.findViewById(R.id.adviserName);
            adoptButton = (TextView) convertView.findViewById(R.id.adoptButton);
            answerContent = (ExpandableTextView) convertView.findViewById(R.id.answerContent);
            timeLabel = (TextView) convertView.findViewById(R.id.timeLabel);
            answerEdit = (EditText) convertView.findViewById(R.id.answerEdit);
            payButton = (Button) convertView.findViewById(R.id.payButton);
            payText = (TextView) convertView.findViewById(R.id.payText);
            quickPayButton = (TextView) convertView.findViewById(R.id.quickPayBtn);

            // All these views share this holder as listener and are told apart by id in onClick;
            // the adopt button instead gets a new listener on each bind.
            avatarImage.setOnClickListener(this);
            adviserNameText.setOnClickListener(this);
            goodImage.setOnClickListener(this);
            addCandidatesImage.setOnClickListener(this);
            chartImage.setOnClickListener(this);
            editButton.setOnClickListener(this);
            payButton.setOnClickListener(this);
            quickPayButton.setOnClickListener(this);
        }

        /**
         * 绑定
         * 
         * @param position
         * @param item
         */
        public void bind(int position, final Answer item) {
            // Edit mode is reset only when the row is recycled for a different answer; rebinding
            // the same answer keeps an open edit field and its typed text.
            if (answer != item) {
                editButton.setTag(false);
                editButton.setText("修 改");
                answerEdit.setVisibility(View.GONE);
                answerContent.setVisibility(View.VISIBLE);
            }
            answer = item;
            ImageUtils.displayUrlCropped(item.user.avatar, avatarImage, R.drawable.bg_avatar_default);
            // Any exception while reading the adviser name, such as a missing adviser, leaves the
            // name blank instead of failing the whole row.
            try {
                adviserNameText.setText(item.user.adviser.name);
            } catch (Exception e) {
                adviserNameText.setText("");
                e.printStackTrace();
            }
            answerContent.setText(item.content);
            // The color is reset on each bind because updateActionVisibility may gray this text to
            // show a placeholder, and the view may be recycled.
            answerContent.setTextColor(mContext.getResources().getColor(R.color.text_main_black));//设置颜色

            timeLabel.setText(MessageTimeUtil.formatMessageTime(item.time));
            updateAdoptState(item.isAdopt);

            // isReserve and isPraise are Boolean objects, and null counts as false; a reserved
            // adviser gets a disabled candidate icon so it cannot be tapped again.
            if (item.isReserve != null && item.isReserve) {
                addCandidatesImage.setEnabled(false);
                ImageUtils.displayResourceInside(R.drawable.ic_add_candidates_c, addCandidatesImage, R.drawable.ic_add_candidates_c);
            } else {
                addCandidatesImage.setEnabled(true);
                ImageUtils.displayResourceInside(R.drawable.ic_add_candidates_n, addCandidatesImage, R.drawable.ic_add_candidates_n);
            }

            if (item.isPraise != null && item.isPraise) {
                ImageUtils.displayResourceInside(R.drawable.ic_good_c, goodImage, R.drawable.ic_good_c);
            } else {
                ImageUtils.displayResourceInside(R.drawable.ic_good_n, goodImage, R.drawable.ic_good_n);
            }

            updateActionVisibility(item);
            // A per-bind listener captures this row's item directly, rather than reading the
            // holder's answer field.
            adoptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adopt(view, item);
                }
            });
        }

        /**
         * 更新状态
         */
        private void updateAdoptState(boolean isAdopted) {
            // The label depends on both the flag and the question type: an adopted charge question
            // shows adopted, an adopted customize question shows paid, and every other case shows
            // the adopt prompt.
            if (isAdopted && mQuestion.type == Question.TYPE_CHARGE_QUESTION) {
                adoptButton.setText("已采纳");
            } else if (isAdopted && mQuestion.type == Question.TYPE_CUSTOMIZE) {
                adoptButton.setText("已付款");
            } else {
                adoptButton.setText("采 纳");
            }
        }

        private void updateActionVisibility(Answer item) {
            User user = UserSession.getUser();
            // Adopt is enabled only while the question status is 2; in any other status it stays
            // disabled, colored red for the adopted answer and gray for the rest.
            if (mQuestion.status == 2) {
                adoptButton.setEnabled(true);
                adoptButton.setTextColor(mContext.getResources().getColor(R.color.text_red));
            } else {
                adoptButton.setEnabled(false);
                if (item.isAdopt)
                    adoptButton.setTextColor(mContext.getResources().getColor(R.color.text_red));
                else
                    adoptButton.setTextColor(mContext.getResources().getColor(R.color.text_main_gray));
            }

            // Asker side, for example: for a customize question with status 2 and an answer whose
            // hasService() is true, chat and pay show while the function bar, adopt button and pay
            // text are hidden; with any other status the pay text shows only on the adopted
            // answer.
            if (mType == TYPE_XIAOSI) {
                editButton.setVisibility(View.GONE);
                if (mQuestion.type == Question.TYPE_CUSTOMIZE) {
                    chartImage.setVisibility(View.VISIBLE);
                    functionLayout.setVisibility(View.GONE);
                    adoptButton.setVisibility(View.GONE);
                    if (mQuestion.status == 2) {
                        if (item.hasService())
                            payButton.setVisibility(View.VISIBLE);
                        else
                            payButton.setVisibility(View.GONE);
                        payText.setVisibility(View.GONE);
                    } else {
                        payButton.setVisibility(View.GONE);
                        if (item.isAdopt) {
                            payText.setVisibility(View.VISIBLE);
                        } else {
                            payText.setVisibility(View.GONE);
                        }
                    }

                } else {
                    payButton.setVisibility(View.GONE);
                    payText.setVisibility(View.GONE);
                    chartImage.setVisibility(View.GONE);
                    functionLayout.setVisibility(View.VISIBLE);
                    if (mQuestion.type == Question.TYPE_CHARGE_QUESTION)
                        adoptButton.setVisibility(View.VISIBLE);
                    else
                        adoptButton.setVisibility(View.GONE);
                }

                // Quick transfer shows only for non-customize questions asked by the logged-in
                // user.
                if (mQuestion.type != Question.TYPE_CUSTOMIZE && mQuestion.user.id.equals(user.id)) {
                    quickPayButton.setVisibility(View.VISIBLE);
                } else {
                    quickPayButton.setVisibility(View.GONE);
                }

            } else {
                // Adviser side: chat, pay and quick transfer are always hidden, and an adopted
                // answer shows only the adopt label in the function bar, with no edit button.
                quickPayButton.setVisibility(View.GONE);
                chartImage.setVisibility(View.GONE);
                payButton.setVisibility(View.GONE);
                payText.setVisibility(View.GONE);
                if (item.isAdopt) {
                    functionLayout.setVisibility(View.VISIBLE);
                    goodImage.setVisibility(View.GONE);
                    addCandidatesImage.setVisibility(View.GONE);
                    adoptButton.setVisibility(View.VISIBLE);
                    editButton.setVisibility(View.GONE);

                } else {
                    functionLayout.setVisibility(View.GONE);
                    // Edit needs editing enabled, a logged-in user, and an answer author whose id
                    // equals that user's id; the null checks let anonymous sessions or incomplete
                    // answers fall through to the hidden branch.
                    if (isEditable && user != null && item.user != null && item.user.id != null && item.user.id.equals(user.id)) {
                        editButton.setVisibility(View.VISIBLE);
                        // An empty own answer shows a gray placeholder in place of its content;
                        // the next bind restores the real text and color.
                        if (TextUtils.isEmpty(answer.content)) {
                            answerContent.setText("点击修改，可输入您想说的话");
                            answerContent.setTextColor(mContext.getResources().getColor(R.color.text_main_gray));//设置颜色
                        }
                    } else {
                        editButton.setVisibility(View.GONE);
                    }

                }
            }
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.avatar:
                case R.id.adviserName: //进入讯答秀
                    // The context is cast to Activity, so avatar or name taps need an Activity
                    // context.
                    GarrinoShowActivity.start((Activity) mContext, answer.user.id);
                    break;
                case R.id.editButton://修改回答
                    toggleEdit();
                    break;
                case R.id.goodImage://点赞
                    togglePraise();
                    break;
                case R.id.addCandidatesImage://添加后侯选顾问
                    addCandidate();
                    break;

                case R.id.payButton:
                    pay();
                    break;

                case R.id.quickPayBtn:
                    // Starts a transfer to the answer's author, passing that user and their mobile
                    // number.
                    TransferSecondStepActivity.start(mContext, answer.user, answer.user.mobile);
                    break;

                case R.id.chartImage:
                    openChat();
                    break;
            }
        }

        /**
         * The request carries no praise flag, so the same call serves both praise and cancel; the
         * toast wording comes from the local isPraise, which still holds the value from before the
         * tap because the row is not rebound here.
         */
        private void togglePraise() {
            showLoading();
            RetrofitHelper.getAdapter().create(QuestionApi.class)
                    .likeAnswer(answer.id, new SingleRequest(), new Callback<Object>() {
                        @Override
                        public void success(Object o, Response response) {
                            boolean praise = answer.isPraise == null ? false : answer.isPraise;
                            if (praise) {
                                ToastUtil.show("取消点赞成功");
                            } else {
                                ToastUtil.show("点赞成功");
                            }
                            if (onActionCompletedListener != null) {
                                // Both the praise and the candidate action pass addCandidatesImage
                                // to this shared listener, so the listener cannot tell them apart
                                // by the view it receives.
                                onActionCompletedListener.onClick(addCandidatesImage);
                            } else {
                                hideLoading();
                            }

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            RetrofitHelper.handleError(error);
                            hideLoading();
                        }
                    });
        }

        private void addCandidate() { //添加候选顾问
            showLoading();
            FavoriteAdviserApi favoriteAdviserApi = RetrofitHelper.getAdapter().create(FavoriteAdviserApi.class);
            SingleRequest request = new SingleRequest();
            // The adviser to reserve is identified by the answer author's user id.
            request.adviserUserId = answer.user.id;
            favoriteAdviserApi.reserveAdviser(request, new Callback<Object>() {
                @Override
                public void success(Object o, Response response) {
                    ToastUtil.show("添加候选顾问成功");
                    if (onActionCompletedListener != null) {
                        onActionCompletedListener.onClick(addCandidatesImage);
                    } else {
                        hideLoading();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    RetrofitHelper.handleErrorWithMessage(error, "请求数据失败，请重试！");
                    hideLoading();
                }
            });
        }

        /**
         * The edit button's tag holds the editing flag, and null means not editing. Each tap flips
         * it: the first opens the field filled with the current content, and the second closes it
         * and passes the field to onEditAnswerListener only if its trimmed text is non-empty. The
         * shown content is not updated here.
         */
        private void toggleEdit() {
            boolean isEditing = editButton.getTag() == null ? false : (Boolean) editButton.getTag();
            if (isEditing) {
                editButton.setText("修 改");
                answerEdit.setVisibility(View.GONE);
                answerContent.setVisibility(View.VISIBLE);

                if (onEditAnswerListener != null && !TextUtils.isEmpty(answerEdit.getText().toString().trim())) {
                    onEditAnswerListener.onClick(answerEdit);
                }

            } else {
                editButton.setText("保 存");
                answerEdit.setVisibility(View.VISIBLE);
                answerContent.setVisibility(View.GONE);
                answerEdit.setText(answer.content);
            }
            editButton.setTag(!isEditing);
        }

        /**
         * Nothing is sent until the user confirms in a dialog that shows the adviser's name and
         * the question price.
         */
        private void adopt(View itemView, final Answer adoptedAnswer) {
            final TzDialog dialog = new TzDialog(mContext);
            dialog.setContentView(R.layout.dialog_adopt_prompt);
            dialog.show(Gravity.CENTER, -2, -2);

            TextView contentTextView = (TextView) dialog.findViewById(R.id.contentText);
            TextView payTextView = (TextView) dialog.findViewById(R.id.payText);
            // The name turns null into empty and is HTML-escaped before going into the red font
            // tag, so markup characters in a name show as plain text.
            contentTextView.setText(Html.fromHtml(String.format("确认要采纳 <font color='#D44346'>%1$s</font> 意见", TextUtils.htmlEncode(StringUtils.nullToEmpty(adoptedAnswer.user.adviser.name)))));
            payTextView.setText("付款：" + mQuestion.price + " 晓币");

            dialog.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog closes before the request starts; on success the adopt listener,
                    // when set, receives the adopt button and is left to hide the progress
                    // indicator.
                    dialog.dismiss();

                    showLoading();
                    RetrofitHelper.getAdapter().create(QuestionApi.class)
                            .adoptAnswer(adoptedAnswer.id, new SingleRequest(), new Callback<Object>() {
                                @Override
                                public void success(Object o, Response response) {
                                    ToastUtil.show("采纳回答成功");
                                    if (onAdoptAnswerListener != null) {
                                        onAdoptAnswerListener.onClick(adoptButton);
                                    } else {
                                        hideLoading();
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    RetrofitHelper.handleErrorWithMessage(error, "请求数据失败，请重试！");
                                    hideLoading();
                                }
                            });
                }
            });

            dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }

        /**
         * A missing extend object or any failure in opening the chat is caught and printed, so the
         * tap does nothing; the visit is reported only when opening the chat does not throw.
         */
        private void openChat() {
            try {
                String imUid = answer.user.extend.imUid;
                EaseImHelper.openChat(mContext, imUid);
                EaseImHelper.reportUserVisit(answer.user.id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The purchase for the answer's serviceId starts only from a BaseActivity context; with
         * any other context the tap does nothing.
         */
        private void pay() {
            if (mContext instanceof BaseActivity) {
                BuyCustomizeActivity.startForResult((BaseActivity) mContext, answer.serviceId, 2);
            }
        }

        /**
         * Showing and hiding progress do nothing unless the context is a BaseActivity.
         */
        private void showLoading() {
            if (mContext instanceof BaseActivity) {
                ((BaseActivity) mContext).showProgress();
            }
        }

        private void hideLoading() {
            if (mContext instanceof BaseActivity) {
                ((BaseActivity) mContext).hideProgress();
            }
        }
    }
}
