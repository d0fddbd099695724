/*
 * Tops up the account balance. The user enters an amount and picks a payment method, the server
 * creates a recharge order, and that order goes to the base class's startPayAPI. initView binds
 * the views and colours the leading label of three bank-detail texts; initData sets the title bar
 * and builds the finance API client. The pay click validates in this order: non-empty amount,
 * parseable amount, selected payment type. Each failed check shows an alert and sends nothing.
 */
package com.garrino.module.more.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garrino.app.base.view.BasePayActivity;
import com.garrino.app.widget.PayRadioSelectView;
import com.garrino.module.common.api.FinanceApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.OrderPay;
import com.garrino.module.common.model.RechargeRequest;
import com.garrino.xiaosi.R;

import java.math.BigDecimal;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 说明：余额充值
 */
public class RechargeActivity extends BasePayActivity implements View.OnClickListener {

    private FinanceApi mUserFinanceService;

    private EditText mRechargeMoneyEdit;
    private PayRadioSelectView mPayRadioSelect;
    private Button payButton;

    private TextView mCompanyNameText;
    private TextView mBankPlaceText;
    private TextView mBankAccountText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
    }


    @Override
    protected void initView() {

        mRechargeMoneyEdit = (EditText) findViewById(R.id.rechargeMoneyEdit);
        mPayRadioSelect = (PayRadioSelectView) findViewById(R.id.payRadioSelect);
        payButton = (Button) findViewById(R.id.payButton);
        mCompanyNameText = (TextView) findViewById(R.id.companyNameText);
        mBankPlaceText = (TextView) findViewById(R.id.bankPlaceText);
        mBankAccountText = (TextView) findViewById(R.id.bankAccountText);

        payButton.setOnClickListener(this);

        //设置textview的文字颜色
        int color=getResources().getColor(R.color.text_minor_black);
        Spannable sp = new SpannableString(mCompanyNameText.getText().toString());
        // Colours characters 0 to 3 of the layout text. That text must be at least as long as the
        // span end, or setSpan rejects it. The same holds for the end of 4 below.
        sp.setSpan(new ForegroundColorSpan(color ), 0, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mCompanyNameText.setText(sp);

        Spannable sp2 = new SpannableString(mBankPlaceText.getText().toString());
        sp2.setSpan(new ForegroundColorSpan(color ), 0,4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mBankPlaceText.setText(sp2);

        Spannable sp3 = new SpannableString(mBankAccountText.getText().toString());
        sp3.setSpan(new ForegroundColorSpan(color ), 0, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mBankAccountText.setText(sp3);

    }

    @Override
    protected void initData() {
        showBackBtn(true);
        setTitleText(R.string.title_activity_recharge);
        mUserFinanceService = RetrofitHelper.getAdapter().create(FinanceApi.class);
    }

    /**
     * Launches this screen with requestCode, so the caller receives the result in
     * onActivityResult.
     */
    public static void startForResult(Activity context, int requestCode) {
        context.startActivityForResult(new Intent(context, RechargeActivity.class), requestCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.payButton:
                onPayButtonClick();
                break;
            default:
                break;
        }
    }

    private void onPayButtonClick() {
        String moneyText = mRechargeMoneyEdit.getText().toString().trim();
        if (moneyText.length() == 0) {
            new AlertDialog.Builder(this)
                    .setMessage("请输入充值金额")
                    .setPositiveButton("好的", null)
                    .show();
        } else {
            float value = 0;
            try {
                // BigDecimal parses the text and ROUND_DOWN truncates it to two decimals before
                // conversion to float. For example, "10.239" becomes 10.23 and "1e2" becomes
                // 100.00. Zero and negative values parse and are not rejected here.
                value = new BigDecimal(moneyText).setScale(2, BigDecimal.ROUND_DOWN).floatValue();
            } catch (NumberFormatException ex) {
                new AlertDialog.Builder(this)
                        .setMessage("请输入正确的充值金额")
                        .setPositiveButton("好的", null)
                        .show();
                // Returning here stops the flow after the alert, so no request is built for
                // unparseable text.
                return;
            }
            int payType = mPayRadioSelect.getSelectedPayType();
            // -1 from the selector means no payment method has been picked.
            if (payType == -1) {
                new AlertDialog.Builder(this)
                        .setMessage("请选择支付方式")
                        .setPositiveButton("好的", null)
                        .show();
            } else {
                // Only the failure path hides this progress here. On success the order goes
                // straight to startPayAPI.
                showProgress();
                RechargeRequest request = new RechargeRequest();
                request.money = value;
                request.payType = payType;
                mUserFinanceService.recharge(request, new Callback<OrderPay>() {
                    @Override
                    public void success(OrderPay orderPay, Response response) {
                        onPayOrderLoaded(orderPay, response);
                    }

                    public void onPayOrderLoaded(OrderPay orderPay, Response response) {
                        startPayAPI(orderPay);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        RetrofitHelper.handleError(error);
                        hideProgress();
                    }
                });
            }
        }
    }


}
