/*
 * Asks for a pay password before a payment of the given amount and reports a passed check through
 * onOkbuttonClickListener. The constructor builds the two API clients, inflates the layout, binds
 * the views, fills in the title and amount, and starts loading the balance. OK trims the typed
 * password, encrypts it for the current user and sends it to checkPayPassword. Only a successful
 * check calls the listener and dismisses the dialog. When the context is a WithdrawActivity and
 * the current time is before a fixed cut-off, input is disabled and OK finishes that activity with
 * an OK result instead.
 */
package com.garrino.module.more.view;

import android.text.TextUtils;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garrino.app.base.util.ThreadPoolManager;
import com.garrino.app.base.view.BaseDialog;
import com.garrino.app.util.StringUtils;
import com.garrino.module.common.api.FinanceApi;
import com.garrino.module.common.api.UserApi;
import com.garrino.module.common.core.AesHelper;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.SingleRequest;
import com.garrino.module.common.model.UserFinance;
import com.garrino.xiaosi.R;

import hirondelle.date4j.DateTime;

import java.util.TimeZone;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 说明：支付密码弹出框
 */
public class PayPasswordDialog extends BaseDialog implements View.OnClickListener {

    private FinanceApi mUserFinanceService;
    private UserApi mUserService;

    private String mTitle;
    private float mPayMoney;

    private TextView mPayDescribeText;
    private TextView mPayMoneyText;
    private TextView mBalanceText;
    private EditText mPasswordEdit;

    private Context mContext;

    private Button cancelButton;
    private Button okButton;

    /**
     * The context must be the hosting Activity for the withdraw behaviour to apply, because
     * initData tests it with instanceof WithdrawActivity. init runs here, so the views are bound
     * and the balance request has started once the constructor returns.
     */
    public PayPasswordDialog(Context context, String title, float payMoney) {
        super(context);
        mTitle = title;
        mPayMoney = payMoney;
        mContext = context;
        init();
    }

    private void init() {
        mUserService = RetrofitHelper.getAdapter().create(UserApi.class);
        mUserFinanceService = RetrofitHelper.getAdapter().create(FinanceApi.class);
        setContentView(R.layout.dialog_pay_password);

        mPayDescribeText = (TextView) findViewById(R.id.payDescribeText);
        mPayMoneyText = (TextView) findViewById(R.id.payMoneyText);
        mBalanceText = (TextView) findViewById(R.id.balanceText);
        mPasswordEdit = (EditText) findViewById(R.id.passwordEdit);
        cancelButton = (Button) findViewById(R.id.cancelButton);
        okButton = (Button) findViewById(R.id.okButton);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        initData();
    }

    private void initData() {
        mPayDescribeText.setText(mTitle);
        // Shows two decimals, e.g. a payMoney of 12.5f displays as 支付12.50.
        mPayMoneyText.setText(String.format("支付%.2f", mPayMoney));

        //提现功能开通日期之前，禁用密码输入，点击确定直接关闭提现页面
        if (mContext instanceof WithdrawActivity) {

            DateTime defDateTime = new DateTime("2016-03-01");
            // The comparison uses the device's default time zone, so the switch-over follows local
            // time on the phone.
            DateTime currentTime = DateTime.now(TimeZone.getDefault());
            boolean before=currentTime.lt(defDateTime);
            if (before){
                // Sets a 20-character limit and plain text input on the field. The notice then
                // shows as readable text rather than masked password characters.
                InputFilter f = new InputFilter.LengthFilter(20);
                mPasswordEdit.setFilters(new InputFilter[]{f});
                mPasswordEdit.setText("5月1日开通提现功能，谢谢！");
                mPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                mPasswordEdit.setEnabled(false);
                // Replaces the listener set in init, so in this state onClick and the password
                // check are never reached from OK. The caller of WithdrawActivity receives
                // RESULT_OK with extra_result set to true.
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent= new Intent();
                        intent.putExtra("extra_result", true);
                        ((WithdrawActivity)mContext).setResult(Activity.RESULT_OK,intent);
                        ((WithdrawActivity)mContext).finish();
                    }
                });
            }
        }
        // The balance is requested in both branches, including the disabled withdraw case.
        loadFinance();

    }

    private void loadFinance() {
        // Progress is shown before the work is handed off. Both Retrofit callbacks in getFinance
        // hide it again.
        showProgress();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                getFinance();
            }
        };
        // The runnable only issues the Retrofit call. Because a Callback is passed, the result
        // arrives later through success or failure.
        ThreadPoolManager.getInstance().execute(runnable);
    }

    private void getFinance() {
        mUserFinanceService.getFinanceSummary(null, null, new Callback<UserFinance>() {
            @Override
            public void success(UserFinance userFinance, Response response) {
                onFinanceLoaded(userFinance, response);
            }

            public void onFinanceLoaded(UserFinance fin, Response response) {
                initViewWithFinance(fin);
                hideProgress();
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the balance text keeps whatever the layout provided.
                hideProgress();
                RetrofitHelper.handleError(error);
            }
        });
    }

    private void initViewWithFinance(UserFinance fin) {
        mBalanceText.setText(String.format("%.2f", fin.balance));
    }

    @Override
    public void onClick(View v) {
        // Cancel dismisses without notifying the listener.
        switch (v.getId()) {
            case R.id.okButton:
                onOkButtonClick();
                break;
            case R.id.cancelButton:
                dismiss();
                break;
        }
    }

    private void onOkButtonClick() {
        // Trimming makes a whitespace-only entry count as empty, so it triggers the prompt and no
        // request is sent.
        String password = mPasswordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            new AlertDialog.Builder(getContext())
                    .setMessage("请输入密码")
                    .setPositiveButton("好的", null)
                    .show();
        } else {
            showProgress();
            SingleRequest request = new SingleRequest();
            request.password = AesHelper.encryptForCurrentUser(mPasswordEdit.getText().toString().trim());
            mUserService.checkPayPassword(request, new Callback<Object>() {
                @Override
                public void success(Object o, Response response) {
                    hideProgress();
                    // The listener is optional, and the dialog closes after a successful check
                    // either way.
                    if(onOkbuttonClickListener != null)
                        onOkbuttonClickListener.onOkClick();
                    dismiss();

                }

                @Override
                public void failure(RetrofitError error) {
                    // The dialog stays open on failure, so the user can correct the password and
                    // press OK again.
                    RetrofitHelper.handleError(error);
                    hideProgress();
                }
            });
        }
    }

}
