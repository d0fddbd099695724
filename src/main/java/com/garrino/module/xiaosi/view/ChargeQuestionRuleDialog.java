/*
 * Shows the paid-question closing rules from a string resource with four ranges colored red, and
 * on OK can turn the notice off for later. A checked box stores false through UserSession before
 * the inherited listener is called and the dialog is dismissed.
 */
package com.garrino.module.xiaosi.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garrino.app.application.UserSession;
import com.garrino.app.base.view.BaseDialog;
import com.garrino.xiaosi.R;

public class ChargeQuestionRuleDialog extends BaseDialog implements View.OnClickListener {

    private CheckBox mNotNotifyCheckBox;
    private TextView mRuleText;
    private Button okButton;

    public ChargeQuestionRuleDialog(Context context) {
        super(context);
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_charge_question_rule);

        mNotNotifyCheckBox = (CheckBox) findViewById(R.id.notNotifyCheckBox);
        mRuleText = (TextView) findViewById(R.id.ruleText);
        okButton = (Button) findViewById(R.id.okButton);

        okButton.setOnClickListener(this);

        // Highlight the key parts of the rule text.
        String ruleInfo = getContext().getString(R.string.charge_question_ending_rule);
        Spannable sp = new SpannableString(ruleInfo);
        // Offsets are fixed character positions in the resource text with exclusive ends, so 8 to
        // 10 colors characters 8 and 9; if the string changes they must be updated, and an end
        // past the text length makes setSpan throw.
        sp.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.text_red)),
                8, 10, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.text_red)),
                21, 23, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.text_red)),
                35, 36, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.text_red)),
                40, 42, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mRuleText.setText(sp);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.okButton:
                onOkButtonClick();
                break;
        }
    }

    private void onOkButtonClick() {
        // An unchecked box leaves the stored flag as it was; this never sets it back to true.
        if (mNotNotifyCheckBox.isChecked()) {
            UserSession.setNeedNotifyChargeRule(false);
        }
        // The listener is called whether or not the box is checked.
        if (onOkbuttonClickListener != null)
            onOkbuttonClickListener.onOkClick();
        dismiss();
    }
}
