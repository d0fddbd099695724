/*
 * Lets the user choose one of three fee plans for an adviser registration request received through
 * the launching intent, then submits that request. Prices come from the session config, and which
 * fee applies depends on the request's adviserType. On register, a plan 1 fee greater than the
 * user's balance opens a recharge prompt instead of submitting. RechargeActivity is started for a
 * result, and a successful recharge refreshes the session user so the next register tap sees the
 * new balance. The three radio listeners clear one another, so getCheckedRadioButtonId reports a
 * single choice.
 */
package com.garrino.module.more.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garrino.app.application.UserSession;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.base.view.BaseDialog;
import com.garrino.app.util.ToastUtil;
import com.garrino.module.common.api.AdviserApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.AdviserRegisterRequest;
import com.garrino.module.common.model.Config;
import com.garrino.module.common.model.User;
import com.garrino.module.common.view.CommonAlertDialog;
import com.garrino.xiaosi.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GarrinoPlanSelectActivity extends BaseActivity {

    /**
     * Key shared by both start overloads and onCreate, which reads the request back from the
     * intent.
     */
    private static final String EXTRA_ADVISER_REGISTER_REQUEST = "extra_adviser_register_request";
    /**
     * Only this request code with RESULT_OK triggers a user refresh in onActivityResult.
     */
    private static final int REQUEST_CODE_RECHARGE = 1;

    private RadioGroup mRadioGroup;

    private AdviserRegisterRequest request;
    private User mUser;
    private Config mConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A missing extra or a failed cast leaves request null; the exception is only logged.
            request = (AdviserRegisterRequest) getIntent().getSerializableExtra(EXTRA_ADVISER_REGISTER_REQUEST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_my_garrino_plan_select);
    }

    @Override
    protected void initView() {
        mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
    }

    @Override
    protected void initData() {
        showBackBtn(true);
        setTitleText(R.string.title_activity_garrino_plan_select);

        // Session snapshots; onClickRegister reads the user again for the current balance, but
        // mConfig is kept from here.
        mUser = UserSession.getUser();
        mConfig = UserSession.getConfig();
        final RadioButton plan1 = (RadioButton) mRadioGroup.findViewById(R.id.plan1);
        final RadioButton plan2 = (RadioButton) mRadioGroup.findViewById(R.id.plan2);
        final RadioButton plan3 = (RadioButton) mRadioGroup.findViewById(R.id.plan3);
        final TextView originPrice = (TextView) mRadioGroup.findViewById(R.id.originPrice);
        final TextView newPrice = (TextView) mRadioGroup.findViewById(R.id.newPrice);
        final TextView originPrice2 = (TextView) mRadioGroup.findViewById(R.id.originPrice2);
        final TextView newPrice2 = (TextView) mRadioGroup.findViewById(R.id.newPrice2);
        // Each listener unchecks the other two when its own button becomes checked, so at most one
        // plan stays selected.
        plan1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    plan2.setChecked(false);
                    plan3.setChecked(false);
                }
            }
        });

        plan2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    plan1.setChecked(false);
                    plan3.setChecked(false);
                }
            }
        });

        plan3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    plan1.setChecked(false);
                    plan2.setChecked(false);
                }
            }
        });

        // If request, mConfig or adviserReg is null, the exception lands in the catch below: plan
        // 1 and plan 2 get generic labels and plan 3 keeps its layout text.
        try {
            originPrice.setText("88 晓币");
            originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            // adviserType 1 shows the person fee; any other value, for example 2, shows the
            // company fee.
            if (request.adviserType == 1) {
                newPrice.setText(Html.fromHtml(String.format("现仅需：<font color='#e80f0f'>%1$s 晓币</font>", mConfig.adviserReg.AdviserRegPersonFee)));
            } else {
                newPrice.setText(Html.fromHtml(String.format("现仅需：<font color='#e80f0f'>%1$s 晓币</font>", mConfig.adviserReg.AdviserRegCompanyFee)));
            }
            originPrice2.setText("99 晓币");
            originPrice2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            // Plan 2 always shows the credit fee, whatever the adviserType.
            newPrice2.setText(Html.fromHtml(String.format("现仅需：<font color='#e80f0f'>%1$s 晓币</font>", mConfig.adviserReg.AdviserRegPersonCreditFee)));

            plan3.setText(getString(R.string.fee_type_no_authorize));
        } catch (Exception e) {
            e.printStackTrace();
            plan1.setText(getString(R.string.fee_type_normal));
            plan2.setText(getString(R.string.fee_type_authorize));
        }
    }

    public static void start(Context context, AdviserRegisterRequest request) {
        Intent intent = new Intent(context, GarrinoPlanSelectActivity.class);
        intent.putExtra(EXTRA_ADVISER_REGISTER_REQUEST, request);
        context.startActivity(intent);
    }

    public static void start(Activity context, AdviserRegisterRequest request, int requestCode) {
        Intent intent = new Intent(context, GarrinoPlanSelectActivity.class);
        intent.putExtra(EXTRA_ADVISER_REGISTER_REQUEST, request);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_RECHARGE) {
            // Refreshes the session user after a recharge so the balance check in onClickRegister
            // uses the new amount.
            UserSession.fetchUser();
        }
    }

    /**
     * Only plan 1 can produce a nonzero coin; plans 2 and 3 set it to 0, so no balance check is
     * made for them. If no button is checked, the id is -1, no case matches, feeType keeps its
     * previous value and the request is submitted with coin 0.
     */
    public void onClickRegister(View view) {
        mUser = UserSession.getUser();
        float coin = 0;
        switch (mRadioGroup.getCheckedRadioButtonId()) {
            case R.id.plan1:
                request.feeType = 1;
                try {
                    if (request.adviserType == 1) {
                        // For adviserType 1, a missing person fee leaves coin at its initial 0, so
                        // the balance check is skipped.
                        if (mConfig != null && mConfig.adviserReg != null && mConfig.adviserReg.AdviserRegPersonFee != null) {
                            coin = Float.parseFloat(mConfig.adviserReg.AdviserRegPersonFee);
                        }
                    } else {
                        if (mConfig != null && mConfig.adviserReg != null && mConfig.adviserReg.AdviserRegCompanyFee != null) {
                            coin = Float.parseFloat(mConfig.adviserReg.AdviserRegCompanyFee);
                        } else {
                            coin = 0;
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    coin = 0;
                }
                break;
            case R.id.plan2:
                request.feeType = 2;
                coin = 0;
                break;
            case R.id.plan3:
                request.feeType = 3;
                coin = 0;
                break;
        }

        // The prompt needs a known user, known finance and a nonzero fee. For example, with a
        // balance of 30 and a coin of 50 the dialog opens; with a balance of 50 the request is
        // submitted.
        if (mUser != null
                && mUser.finance != null
                && coin != 0
                && mUser.finance.balance < coin) {
            final CommonAlertDialog dialog = new CommonAlertDialog(this);
            dialog.setContentText("抱歉，当前账户余额不足请先充值");
            dialog.setOkButtonText("充值");
            dialog.setOnOkbuttonClickListener(new BaseDialog.OnOkButtonClickListener() {
                @Override
                public void onOkClick() {
                    // Started for a result so that onActivityResult can refresh the user after a
                    // successful recharge.
                    RechargeActivity.startForResult(GarrinoPlanSelectActivity.this, REQUEST_CODE_RECHARGE);
                }
            });

            dialog.show();
        } else {

            // On success the screen returns RESULT_OK to callers that used the requestCode
            // overload, refreshes the session user and closes. On failure it stays open with the
            // selection intact, so the user can tap again.
            RetrofitHelper.getAdapter()
                    .create(AdviserApi.class)
                    .registerAdviser(request, new Callback<Object>() {
                        @Override
                        public void success(Object nothing, Response response) {
                            hideProgress();
                            ToastUtil.show("申请提交成功");
                            setResult(RESULT_OK);
                            UserSession.fetchUser();
                            finish();
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            hideProgress();
                            RetrofitHelper.handleErrorWithMessage(retrofitError, "操作失败，请查看网络连接");
                        }
                    });
            // The progress indicator is shown after the call is queued; Retrofit delivers the
            // callback later, and the callback hides it.
            showProgress("请稍后...");
        }
    }
}
