/*
 * Shows a reminder that a paid question is close to closing, with the remaining time, and lets the
 * user pick what to do. The float passed in is multiplied by 60 and printed as whole minutes, with
 * the number in red. The OK button reads the radio group: the first option only dismisses, and the
 * second sends a close request for the question and, on success, shows a toast and calls the
 * inherited onOkbuttonClickListener. Cancel just dismisses.
 */
package com.garrino.module.xiaosi.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garrino.app.base.view.BaseDialog;
import com.garrino.app.util.ToastUtil;
import com.garrino.module.common.api.QuestionApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.SingleRequest;
import com.garrino.xiaosi.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChargeQuestionEndingRemindDialog extends BaseDialog implements View.OnClickListener {
    private QuestionApi mQuestionService;
    private float mRemainTime;
    private long mQuestionId;
    private Button cancelButton, okButton;
    private RadioGroup mOptionGroup;
    private TextView mRemainTimeText;

    public ChargeQuestionEndingRemindDialog(Context context, float remainTime, long questionId) {
        super(context);
        mRemainTime = remainTime;
        mQuestionId = questionId;
        // init runs after both fields are set because it formats mRemainTime into the text.
        init();
    }

    private void init() {
        mQuestionService = RetrofitHelper.getAdapter().create(QuestionApi.class);

        setContentView(R.layout.dialog_charge_question_end_remind);

        mRemainTimeText = (TextView) findViewById(R.id.remainTimeText);
        mOptionGroup = (RadioGroup) findViewById(R.id.optionGroup);
        cancelButton = (Button) findViewById(R.id.cancelButton);
        okButton = (Button) findViewById(R.id.okButton);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // Show the remaining time in minutes, with the number highlighted.
        String string = String.format("距离悬赏关闭 %.0f分钟", mRemainTime * 60);
        Spannable sp = new SpannableString(string);
        // The red span starts at index 7, just past the six-character prefix and its space, and
        // ends before the last two characters of the unit, since setSpan's end is exclusive; for
        // 0.5 the text shows 30, the length is 11, so indices 7 and 8 cover the digits.
        sp.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.text_red)),
                7,
                sp.length() - 2,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mRemainTimeText.setText(sp);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.okButton:
                onOkButtonClick();
                break;
            case R.id.cancelButton:
                dismiss();
                break;
        }
    }

    private void onOkButtonClick() {
        // With no radio button checked the id is -1, no case matches and the dialog stays open.
        switch (mOptionGroup.getCheckedRadioButtonId()) {
            case R.id.optionARadio:
                // Do nothing.
                dismiss();
                break;
            case R.id.optionBRadio:
                // Close the question.
                onOptionNotAdoptClick();
                // The dialog is dismissed right after the request starts, without waiting for the
                // callback.
                dismiss();
                break;
        }
    }

    private void onOptionNotAdoptClick() {
        showProgress();
        mQuestionService.closeQuestion(mQuestionId, new SingleRequest(), new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                hideProgress();
                ToastUtil.show("关闭问题成功");
                if (onOkbuttonClickListener != null)
                    onOkbuttonClickListener.onOkClick();
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleError(error);
                hideProgress();
            }
        });
    }
}
