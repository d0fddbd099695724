/*
 * Handles the withdraw screen: it reads a balance and a bank card list from the extras set by
 * startForResult, shows the balance and builds one radio row per card. On OK, the typed amount is
 * rounded down to one decimal place and checked against the 100-unit rules. The flow then hands
 * off to BasePayActivity's pay-password check, and its onPayPasswordSet callback opens a password
 * dialog that sends the withdraw request for the checked card. mMoney carries the validated amount
 * from the click to the dialog and the request.
 */
package com.garrino.module.more.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garrino.app.util.ToastUtil;
import com.garrino.app.util.ButtonStateBinder;
import com.garrino.app.base.view.BaseDialog;
import com.garrino.app.base.view.BasePayActivity;
import com.garrino.app.database.DictDao;
import com.garrino.module.common.api.FinanceApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.BankCard;
import com.garrino.module.common.model.WithdrawRequest;
import com.garrino.xiaosi.R;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 提现
 */
public class WithdrawActivity extends BasePayActivity implements View.OnClickListener, BasePayActivity.PayPasswordSetListener {

    public static final String EXTRA_RESULT = "extra_result";

    public static final String EXTRA_BALANCE = "extra_balance";

    public static final String EXTRA_BANK_CARD_LIST = "extra_bank_card_list";

    private EditText mWithdrawMoneyEdit;

    private TextView mBalanceText;

    private RadioGroup mBankGroup;

    private Button okButton;

    private List<BankCard> mBankCardList;

    /**
     * Holds -1 when the caller did not supply EXTRA_BALANCE.
     */
    private float mBalance;

    /**
     * Written by onOkButtonClick only after parsing succeeds, and read later by the password
     * dialog and the request.
     */
    private float mMoney;

    private FinanceApi mUserFinanceService;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before the layout is set. A missing card list goes to onDataException.
        getIntentData();
        setContentView(R.layout.activity_withdraw);
    }

    private void getIntentData() {
        try {
            // The unchecked cast trusts startForResult's Serializable list. Any exception here
            // leaves the fields at their defaults, and a null list is then reported below.
            mBankCardList = (List<BankCard>) getIntent().getSerializableExtra(EXTRA_BANK_CARD_LIST);
            mBalance = getIntent().getFloatExtra(EXTRA_BALANCE, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mBankCardList == null) {
            onDataException();
        }
    }

    @Override protected void initView() {
        mBalanceText = (TextView) findViewById(R.id.balanceText);
        mWithdrawMoneyEdit = (EditText) findViewById(R.id.withdrawMoneyEdit);
        mBankGroup = (RadioGroup) findViewById(R.id.bankGroup);
        okButton = (Button) findViewById(R.id.okButton);
        okButton.setOnClickListener(this);
        // Ties okButton's state to the amount field.
        ButtonStateBinder.bind(okButton, mWithdrawMoneyEdit);
        // Registers this class as the listener that BasePayActivity's pay-password check calls
        // back through onPayPasswordSet.
        setOnPayPasswordSetListener(this);
    }

    @Override protected void initData() {
        showBackBtn(true);
        setTitleText(R.string.title_activity_withdraw);
        loadData();
        // The service is only used after the user submits, so creating it after loadData is
        // enough.
        mUserFinanceService = RetrofitHelper.getAdapter().create(FinanceApi.class);
    }

    private void loadData() {
        // The prefix plus its trailing space is six characters, so coloring from index 6 turns
        // only the amount red. For example, a balance of 1234.5 shows with 1234.50 in red.
        Spannable span = new SpannableString(String.format("可提现余额 %.2f", mBalance));
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_red)), 6, span.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mBalanceText.setText(span);
        mBankGroup.removeAllViews();
        // Each card gets a radio whose id is its list index, with the card stored as its tag,
        // followed by a one-pixel separator.
        for (int i = 0; i < mBankCardList.size(); i++) {
            BankCard card = mBankCardList.get(i);
            RadioButton button = new RadioButton(this);
            button.setId(i);
            // Converts 20dp to pixels with rounding. At density 2.0, 2.0 * 20 + 0.5 = 40.5, which
            // truncates to 40.
            int dimen = (int) (getResources().getDisplayMetrics().density * 20 + 0.5f);
            button.setPadding(dimen, dimen, dimen, dimen);
            // The transparent button drawable hides the default radio circle, leaving the spinner
            // icon on the right as the only visual state.
            button.setButtonDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
            button.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.btn_radio_spinner), null);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams
                    .WRAP_CONTENT);
            button.setTextColor(getResources().getColor(R.color.text_main_black));
            button.setTag(card);
            button.setTextSize(16);
            try {
                // Shows the bank name and the card's last four digits in full-width parentheses.
                // card.no must have at least four characters, because only SQLException is caught
                // here.
                String text = DictDao.findBankByCode(card.type).name + String.format("（%s）", card.no.substring(card.no.length() - 4));
                Spannable span1 = new SpannableString(text);
                // The last six characters are the two parentheses around the four digits, and they
                // are colored blue.
                span1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_blue)), span1.length() - 6, span1.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                button.setText(span1);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // Preselecting the first card gives getCheckedRadioButtonId a real id when the list is
            // non-empty.
            if (i == 0) {
                button.setChecked(true);
            }
            mBankGroup.addView(button, params);
            mBankGroup.addView(getSeperatorView());
        }
    }

    private View getSeperatorView() {
        View view = new View(this);
        view.setBackgroundColor(getResources().getColor(R.color.line));
        view.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, 1));
        return view;
    }

    public static void startForResult(Activity activity, float balance, List<BankCard> cardList, int requestCode) {
        Intent intent = new Intent(activity, WithdrawActivity.class);
        intent.putExtra(EXTRA_BANK_CARD_LIST, (Serializable) cardList);
        intent.putExtra(EXTRA_BALANCE, balance);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.okButton:
                onOkButtonClick();
                break;
        }
    }

    private void onOkButtonClick() {
        String text = mWithdrawMoneyEdit.getText().toString().trim();
        try {
            // Rounds down to one decimal place, so 250.79 becomes 250.7. Any text BigDecimal
            // cannot parse shows the error dialog and stops.
            float money = new BigDecimal(text).setScale(1, BigDecimal.ROUND_DOWN).floatValue();
            mMoney = money;
        } catch (NumberFormatException e) {
            new AlertDialog.Builder(this)
                    .setMessage("请输入正确的提现金额")
                    .setPositiveButton("好的", null)
                    .show();
            return;
        }
        // Amounts below 100 are rejected here, while exactly 100 passes on. The next check keeps
        // only whole multiples such as 300, and 250.7 fails it.
        if (mMoney < 100) {
            new AlertDialog.Builder(this)
                    .setMessage("提现金额必须大于100")
                    .setPositiveButton("好的", null)
                    .show();
        } else if ((mMoney % 100) != 0) {
            new AlertDialog.Builder(this)
                    .setMessage("提现金额必须是100的整数倍")
                    .setPositiveButton("好的", null)
                    .show();
        } else {
            // Only an amount that passed both rules reaches the pay-password step.
            checkPayPasswordSet();
        }
    }

    @Override public void onPayPasswordSet() {
        // The dialog shows the amount already stored in mMoney, and the request below uses that
        // same value.
        final PayPasswordDialog dialog = new PayPasswordDialog(this, "申请提现", mMoney);
        dialog.setOnOkbuttonClickListener(new BaseDialog.OnOkButtonClickListener() {
            @Override public void onOkClick() {
                WithdrawRequest request = new WithdrawRequest();
                // The checked radio id is the card's list index, and the card object is recovered
                // from that radio's tag.
                request.bank = ((BankCard) (((RadioButton) findViewById(mBankGroup.getCheckedRadioButtonId())).getTag())).id;
                request.money = mMoney;
                mUserFinanceService.withdraw(request, new Callback<Object>() {
                    @Override public void success(Object o, Response response) {
                        hideProgress();
                        ToastUtil.show("申请提现成功");
                        // RESULT_OK is the success signal that the caller of startForResult()
                        // receives; EXTRA_RESULT false lets it reload instead of closing.
                        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, false));
                        finish();
                    }

                    // On failure the screen stays open with its inputs intact, so the user can try
                    // again.
                    @Override public void failure(RetrofitError e) {
                        hideProgress();
                        RetrofitHelper.handleError(e);
                    }
                });
            }
        });
        dialog.show();
    }
}
