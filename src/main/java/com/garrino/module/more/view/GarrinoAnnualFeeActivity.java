/*
 * Shows an adviser's current annual-fee plan and lets them pay for it or renew it, charging the
 * account through AdviserApi.setAdviserPayment. The adviser comes in as a serialized User extra,
 * and the logged-in user and config come from UserSession. initFeeType builds the screen from the
 * adviser's feeType. feeType 3 offers the plan choice, while 1 or 2 shows the paid plan with its
 * fee and validity period and switches the wording to renewal. Tapping OK checks the balance for
 * the normal plan, asks for confirmation in a dialog, then posts the selected fee type. A recharge
 * round trip refreshes the session user, so the next check sees the new balance.
 */
package com.garrino.module.more.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garrino.app.application.UserSession;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.base.view.BaseDialog;
import com.garrino.app.global.Event;
import com.garrino.app.util.ToastUtil;
import com.garrino.module.common.api.AdviserApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.Config;
import com.garrino.module.common.model.SingleRequest;
import com.garrino.module.common.model.User;
import com.garrino.module.common.view.CommonAlertDialog;
import com.garrino.xiaosi.R;

import de.greenrobot.event.EventBus;

import hirondelle.date4j.DateTime;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GarrinoAnnualFeeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for RechargeActivity; onActivityResult matches it to reload the user after a
     * successful top-up.
     */
    private static final int REQUEST_CODE_RECHARGE = 1;

    /**
     * Intent key under which start stores the adviser User that getIntentData reads back.
     */
    private static final String EXTRA_ADVISER = "extra_adviser";

    private TextView mAnnualFeeTypeText;
    private TextView mAnnualFeeText;
    private TextView mPayStateText;
    private TextView mTimeText;
    private TextView mChangeFeeTypeDescribeText;
    private ViewGroup mChangeFeeTypeLayout;
    private ViewGroup mAnnualFeeDetailLayout;
    private RadioGroup mAnnualPayTypeGroup;
    private RadioButton mAuthorizeFeeRadio;
    private RadioButton mNormalFeeRadio;
    private Button okButton;
    private View mAuthorizeSeperatorView;
    private AdviserApi mGarrinoService;
    private User mAdviser;
    /**
     * False when the adviser has feeType 3 and is choosing a plan, true otherwise; it only selects
     * the success toast wording.
     */
    private boolean isRenew;
    private User mUser;
    private Config mConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the adviser, user and config are loaded before any view
        // setup reads them.
        getIntentData();
        setContentView(R.layout.activity_my_garrino_select_annual_fee);
    }

    private void getIntentData() {
        try {
            mAdviser = (User) getIntent().getSerializableExtra(EXTRA_ADVISER);
            mUser = UserSession.getUser();
            mConfig = UserSession.getConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the extra is missing or unreadable, an empty User is assigned so later reads of
        // mAdviser do not dereference null; onDataException is still called.
        if (mAdviser == null) {
            mAdviser = new User();
            onDataException();
        }
    }

    @Override
    protected void initView() {
        mAnnualFeeTypeText = (TextView) findViewById(R.id.annualFeeTypeText);
        mAnnualFeeText = (TextView) findViewById(R.id.annualFeeText);
        mPayStateText = (TextView) findViewById(R.id.payStateText);
        mTimeText = (TextView) findViewById(R.id.timeText);
        mChangeFeeTypeDescribeText = (TextView) findViewById(R.id.changeFeeTypeDescribeText);
        mAuthorizeSeperatorView = findViewById(R.id.authorizeSeperatorView);

        mChangeFeeTypeLayout = (ViewGroup) findViewById(R.id.changeFeeTypeLayout);
        mAnnualFeeDetailLayout = (ViewGroup) findViewById(R.id.annualFeeDetailLayout);
        mAnnualPayTypeGroup = (RadioGroup) findViewById(R.id.annualPayTypeGroup);
        mAuthorizeFeeRadio = (RadioButton) findViewById(R.id.authorizeFeeRadio);
        mNormalFeeRadio = (RadioButton) findViewById(R.id.normalFeeRadio);

        okButton = (Button) findViewById(R.id.okButton);
        okButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        showBackBtn(true);
        setTitleText(R.string.title_activity_garrino_plan_select);
        // Service used by startPayAnnualFee when the confirmation dialog is accepted.
        mGarrinoService = RetrofitHelper.getAdapter().create(AdviserApi.class);
        initFeeType();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful recharge is handled; fetchUser reloads the session user, and
        // onOkButtonClick re-reads UserSession.getUser on every tap to see the new balance.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_RECHARGE:
                    UserSession.fetchUser();
                    break;
            }

        }
    }

    private void initFeeType() {
        // Without adviser details nothing is filled in and the layout keeps its defaults.
        if (mAdviser.adviser == null) {
            return;
        }

        String freeFeeTypeText = getResources().getString(R.string.garrino_annual_fee_type_free_text);
        String authorizeFeeTypeText = getResources().getString(R.string.garrino_annual_fee_type_authorize);
        String normalFeeTypeText = getResources().getString(R.string.garrino_annual_fee_type_normal);

        int spanFlags = 18;

        String adviserRegFeeText;
        // adviserType 1 uses the personal fee and any other type uses the company fee; this text
        // appears on the normal-plan radio and, for feeType 1, as the paid fee.
        if (mAdviser.adviser.adviserType == 1) {
            adviserRegFeeText = mConfig.adviserReg.AdviserRegPersonFee;
        } else {
            adviserRegFeeText = mConfig.adviserReg.AdviserRegCompanyFee;
        }

        // Each radio label is the plan name, a newline, then the fee followed by the 4-character
        // unit suffix.
        Spannable authorizeFeeRadioText = new SpannableString(
                authorizeFeeTypeText + "\n" + mConfig.adviserReg.AdviserRegPersonCreditFee + "" + "晓币/年");
        Spannable normalFeeRadioText = new SpannableString(
                normalFeeTypeText + "\n" + adviserRegFeeText + "" + "晓币/年");


        // Colouring starts just after the newline, with the whole second line in main black and
        // then red over it minus the last 4 characters, so only the amount is red. For example,
        // name "A" and fee "200" give "A\n200晓币/年" (length 9), so start is 2, black covers 2–9 and
        // red covers 2–5, which is "200".
        int detailTextStartIndex = authorizeFeeRadioText.toString().indexOf("\n") + 1;
        authorizeFeeRadioText.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.text_main_black)),
                detailTextStartIndex, authorizeFeeRadioText.length(), spanFlags);
        authorizeFeeRadioText.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.text_red)),
                detailTextStartIndex, authorizeFeeRadioText.length() - 4, spanFlags);

        detailTextStartIndex = normalFeeRadioText.toString().indexOf("\n") + 1;
        normalFeeRadioText.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.text_main_black)),
                detailTextStartIndex, normalFeeRadioText.length(), spanFlags);
        normalFeeRadioText.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.text_red)),
                detailTextStartIndex, normalFeeRadioText.length() - 4, spanFlags);

        // The authorization plan is offered only to adviserType 1 advisers still on feeType 3, and
        // its separator is hidden along with it.
        if (mAdviser.adviser.adviserType == 1 && mAdviser.adviser.feeType == 3) {
            mAuthorizeFeeRadio.setVisibility(View.VISIBLE);
            mAuthorizeSeperatorView.setVisibility(View.VISIBLE);
        } else {
            mAuthorizeFeeRadio.setVisibility(View.GONE);
            mAuthorizeSeperatorView.setVisibility(View.GONE);
        }

        mAuthorizeFeeRadio.setText(authorizeFeeRadioText);
        mNormalFeeRadio.setText(normalFeeRadioText);

        String feeText = "";

        // feeType 3 shows the free type text and the plan choice and hides the paid-fee details.
        if (mAdviser.adviser.feeType == 3) {
            mAnnualFeeTypeText.setText(freeFeeTypeText);
            mAnnualFeeDetailLayout.setVisibility(View.GONE);
            mChangeFeeTypeLayout.setVisibility(View.VISIBLE);
            isRenew = false;
        } else {
            mChangeFeeTypeLayout.setVisibility(View.GONE);
            isRenew = true;

            // feeType 2 shows the authorization fee and 1 shows the type-dependent normal fee; any
            // other value leaves feeText empty, so the fee line shows only the suffix with a
            // zero-length red span.
            if (mAdviser.adviser.feeType == 2) {
                mAnnualFeeTypeText.setText(authorizeFeeTypeText);
                feeText = mConfig.adviserReg.AdviserRegPersonCreditFee;
            } else if (mAdviser.adviser.feeType == 1) {
                mAnnualFeeTypeText.setText(normalFeeTypeText);
                feeText = adviserRegFeeText;
            }

            mAnnualFeeDetailLayout.setVisibility(View.VISIBLE);
            // Red covers everything except the 4-character suffix; for example, "300晓币/年" has
            // length 7, so characters 0–3 are red.
            Spannable spannableText = new SpannableString(feeText + "" + "晓币/年");
            spannableText.setSpan(
                    new ForegroundColorSpan(
                            getResources().getColor(R.color.text_red)),
                    0, spannableText.length() - 4, spanFlags);
            mAnnualFeeText.setText(spannableText);

            // Renewal wording, since this branch shows a plan that has already been charged.
            mPayStateText.setText("已扣费");
            mChangeFeeTypeDescribeText.setText("续费方式");
            okButton.setText("续费");

            // The period is shown only when both the start and valid-until values exist; date4j
            // formats each as year.month.day.
            if (mAdviser.adviser.feeTime != null && mAdviser.adviser.feeValidTime != null) {
                DateTime beginTime = new DateTime(mAdviser.adviser.feeTime);
                DateTime endTime = new DateTime(mAdviser.adviser.feeValidTime);
                mTimeText.setText(beginTime.format("YYYY.MM.DD") + " — " + endTime.format("YYYY.MM.DD"));
            }
        }
    }

    /**
     * Launches this screen with the adviser stored under EXTRA_ADVISER for getIntentData.
     */
    public static void start(Context context, User adviser) {
        Intent intent = new Intent(context, GarrinoAnnualFeeActivity.class);
        intent.putExtra(EXTRA_ADVISER, adviser);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.okButton:
                onOkButtonClick();
                break;
        }
    }

    private void onOkButtonClick() {
        // Re-read on every tap so a balance refreshed after a recharge is used.
        mUser = UserSession.getUser();

        boolean isBalanceEnough = true;
        //选择普通用户时验证余额是否充足
        if (getSelectFeeType() == 1) {
            // The fee stays 0 when the config or the fee string is absent, so the check passes; a
            // non-numeric fee string makes parseFloat throw NumberFormatException.
            float adviserRegFee = 0;
            if (mAdviser.adviser.adviserType == 1) {
                if (mConfig != null && mConfig.adviserReg != null && mConfig.adviserReg.AdviserRegPersonFee != null) {
                    adviserRegFee = Float.parseFloat(mConfig.adviserReg.AdviserRegPersonFee);
                }
            } else {
                if (mConfig != null && mConfig.adviserReg != null && mConfig.adviserReg.AdviserRegCompanyFee != null) {
                    adviserRegFee = Float.parseFloat(mConfig.adviserReg.AdviserRegCompanyFee);
                }
            }
            // Missing user or finance data counts as enough balance.
            if (mUser != null && mUser.finance != null && mUser.finance.balance < adviserRegFee) {
                isBalanceEnough = false;
            }
        }

        if (!isBalanceEnough) {
            CommonAlertDialog dialog = new CommonAlertDialog(this);
            dialog.setContentText("抱歉，当前账户余额不足请先充值");
            dialog.setOkButtonText("充值");
            dialog.setOnOkbuttonClickListener(new BaseDialog.OnOkButtonClickListener() {
                @Override
                public void onOkClick() {
                    // The recharge result comes back through onActivityResult with
                    // REQUEST_CODE_RECHARGE.
                    RechargeActivity.startForResult(GarrinoAnnualFeeActivity.this, REQUEST_CODE_RECHARGE);
                }
            });
            dialog.show();
        } else {
            CommonAlertDialog dialog = new CommonAlertDialog(this);
            dialog.setContentText("是否确定缴纳年费？");
            dialog.setOnOkbuttonClickListener(new BaseDialog.OnOkButtonClickListener() {

                @Override
                public void onOkClick() {
                    startPayAnnualFee();
                }

            });
            dialog.show();
        }
    }

    private void startPayAnnualFee() {
        showProgress();
        SingleRequest requestParams = new SingleRequest();
        // Sends 1, 2 or 0 as mapped by getSelectFeeType.
        requestParams.feeType = getSelectFeeType();
        mGarrinoService.setAdviserPayment(requestParams, new Callback<User>() {

            @Override
            public void success(User user, Response response) {
                hideProgress();
                if(!isRenew) {
                    ToastUtil.show("修改迅答年费成功");
                }else {
                    ToastUtil.show("续费成功");
                }
                // The returned User is broadcast to subscribers and stored in the session before
                // the screen closes.
                EventBus.getDefault().post(new Event.UserUpdateEvent(user));
                UserSession.updateUser(user);
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the screen stays open, so the user can tap OK again.
                RetrofitHelper.handleError(error);
                hideProgress();
            }
        });
    }

    /**
     * Maps the checked radio to a fee type: authorization is 2, normal is 1, and nothing checked
     * is 0.
     */
    private int getSelectFeeType() {
        int type = 0;
        switch (mAnnualPayTypeGroup.getCheckedRadioButtonId()) {
            case R.id.authorizeFeeRadio:
                type = 2;
                break;
            case R.id.normalFeeRadio:
                type = 1;
                break;
        }
        return type;
    }

}
