/*
 * Lets the user rate one order as good or bad, with optional text, and posts the rating through
 * OrderApi. The order id arrives as an intent extra set by startForResult and is checked before
 * the layout is inflated. Submitting requires a chosen radio button. On success the screen returns
 * RESULT_OK to its caller and closes.
 */
package com.garrino.module.more.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.util.ToastUtil;
import com.garrino.module.common.api.OrderApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.OrderAppraiseRequest;
import com.garrino.xiaosi.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OrderAppraiseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Key shared by startForResult and getIntentData for the order id.
     */
    private static final String EXTRA_ORDER_ID = "extra_order_id";

    // UI references.
    private RadioGroup mAppraiseGroup;
    private EditText mAppraiseEdit;

    private Button submitButton;

    /**
     * -1 marks a missing order id.
     */
    private long mOrderId;

    // 网络
    private OrderApi mUserOrderService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_order_appraise);
    }

    /**
     * A missing extra falls back to -1, which calls onDataException; this runs before
     * setContentView.
     */
    private void getIntentData() {
        try {
            mOrderId = getIntent().getLongExtra(EXTRA_ORDER_ID, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mOrderId == -1) {
            onDataException();
        }
    }

    @Override
    protected void initView() {
        mAppraiseGroup = (RadioGroup) findViewById(R.id.appraiseGroup);
        mAppraiseEdit = (EditText) findViewById(R.id.appraiseEdit);
        submitButton = (Button) findViewById(R.id.submitButton);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        showBackBtn(true);
        setTitleText(R.string.title_activity_order_appraise);

        mUserOrderService = RetrofitHelper.getAdapter().create(OrderApi.class);
    }

    public static void startForResult(Activity activity, long orderId, int requestCode) {
        Intent starter = new Intent(activity, OrderAppraiseActivity.class);
        starter.putExtra(EXTRA_ORDER_ID, orderId);
        activity.startActivityForResult(starter, requestCode);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submitButton:
                onSubmitButtonClick();
                break;
        }
    }

    private void onSubmitButtonClick() {
        // With no selection this returns -1, so the user is asked to pick good or bad and nothing
        // is sent.
        if (mAppraiseGroup.getCheckedRadioButtonId() == -1) {
            new AlertDialog.Builder(this)
                    .setMessage("请选择好评或者差评")
                    .setPositiveButton("好的", null)
                    .show();
        } else {
            showProgress();
            OrderAppraiseRequest appraiseRequest = new OrderAppraiseRequest();
            // -1 表示差评，1 表示好评
            appraiseRequest.appraise = (mAppraiseGroup.getCheckedRadioButtonId() == R.id.goodRadio) ? 1 : -1;
            // Empty input is sent as an empty string.
            appraiseRequest.content = mAppraiseEdit.getText().toString();

            // On failure the screen stays open with its input so the user can submit again; only
            // success sets RESULT_OK and finishes.
            mUserOrderService.appraiseOrder(mOrderId, appraiseRequest, new Callback<Object>() {
                @Override
                public void success(Object object, Response response) {
                    ToastUtil.show("评价订单成功");
                    hideProgress();
                    setResult(RESULT_OK);

                    finish();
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
