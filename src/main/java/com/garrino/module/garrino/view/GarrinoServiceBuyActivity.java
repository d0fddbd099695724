/*
 * Runs the purchase of an adviser service. The caller passes the service and adviser id as extras,
 * and initData shows one radio tab per price type the service offers. The checked tab and a
 * quantity stepper drive calculatePrice, which keeps the total, the selected Price and its type in
 * fields. onClickPay checks login, the selection and the pay method, and sends pay type 1 through
 * the base class's pay-password check and dialog. startToPay sends the order and hands the
 * returned OrderPay to the base class's payment flow.
 */
package com.garrino.module.garrino.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garrino.app.application.UserSession;
import com.garrino.app.base.view.BaseDialog;
import com.garrino.app.base.view.BasePayActivity;
import com.garrino.app.util.StringUtils;
import com.garrino.app.widget.PayRadioSelectView;
import com.garrino.module.common.api.ServiceOrderApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.AdviserService;
import com.garrino.module.common.model.OrderPay;
import com.garrino.module.common.model.ServiceBillRequest;
import com.garrino.module.more.view.LoginActivity;
import com.garrino.module.more.view.PayPasswordDialog;
import com.garrino.xiaosi.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 迅答服务-购买
 */
public class GarrinoServiceBuyActivity extends BasePayActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, BasePayActivity.PayPasswordSetListener {

    private static final String EXTRA_ADVISER_SERVICE = "extra_adviser_service";
    private static final String EXTRA_ADVISER_ID = "extra_adviser_id";

    private RadioGroup priceTypeGroup;
    private PayRadioSelectView mPayRadioSelect;

    private TextView serviceTitle;
    private TextView serviceContent;
    private TextView mCountText;
    private TextView mPriceTotalText;

    private Button mPayBtn;

    private AdviserService mAdviserServiceInfo;

    private long mAdviserId;
    /**
     * Quantity; the decrement handler never lets it drop below 1.
     */
    private int mBuyCount = 1;
    private int mPriceType;
    /**
     * Last computed total, also shown in the password dialog.
     */
    private float mPriceTotal = 0;
    private int mPayType;

    /**
     * Price of the checked tab; it stays null until a tab carrying a Price tag is checked, and
     * while null, payment does nothing.
     */
    private AdviserService.Price mPriceSelect;

    private ServiceOrderApi mBillService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before the layout is set; getIntentData always leaves
        // mAdviserServiceInfo non-null, which initData relies on when it dereferences it.
        getIntentData();
        setContentView(R.layout.activity_garrino_service_buy);
    }

    @Override
    protected void initView() {

        setTitleText(R.string.title_activity_garrino_service_buy);

        priceTypeGroup = (RadioGroup) findViewById(R.id.priceType);
        priceTypeGroup.setOnCheckedChangeListener(this);

        mPayRadioSelect = (PayRadioSelectView) findViewById(R.id.payRadioSelect);

        serviceTitle = (TextView) findViewById(R.id.serviceTitle);
        serviceContent = (TextView) findViewById(R.id.serviceContent);

        mCountText = (TextView) findViewById(R.id.count);
        ImageButton countAddBtn = (ImageButton) findViewById(R.id.countAdd);
        ImageButton countDeleteBtn = (ImageButton) findViewById(R.id.countDelete);
        countAddBtn.setOnClickListener(this);
        countDeleteBtn.setOnClickListener(this);

        mPriceTotalText = (TextView) findViewById(R.id.priceTotal);

        mPayBtn = (Button) findViewById(R.id.payBtn);
        mPayBtn.setOnClickListener(this);

        setOnPayPasswordSetListener(this);
    }

    @Override
    protected void initData() {

        mBillService = RetrofitHelper.getAdapter().create(ServiceOrderApi.class);

        serviceTitle.setText(mAdviserServiceInfo.title);
        serviceContent.setText(mAdviserServiceInfo.summary);
        mCountText.setText(""+mBuyCount);

        // Price type codes map to tabs as 4 times, 5 minute, 2 day, 1 month, 3 year. Other codes
        // get no tab, and a repeated code overwrites the same tab's text and tag.
        if(mAdviserServiceInfo.priceList != null) {
            for(AdviserService.Price price: mAdviserServiceInfo.priceList) {

                if(price.priceType == 4) {
                    setPrice(price, R.id.tabTimes);
                } else if(price.priceType == 5) {
                    setPrice(price, R.id.tabMinute);
                } else if(price.priceType == 2) {
                    setPrice(price, R.id.tabDay);
                } else if(price.priceType == 1) {
                    setPrice(price, R.id.tabMonth);
                } else if(price.priceType == 3) {
                    setPrice(price, R.id.tabYear);
                }
            }

            // select the first visible price tab
            for(int i = 0; i<priceTypeGroup.getChildCount(); i+=1) {

                RadioButton priceType = (RadioButton) priceTypeGroup.getChildAt(i);

                if(priceType.getVisibility() == View.VISIBLE) {
                    ((RadioButton)priceTypeGroup.getChildAt(i)).setChecked(true);
                    break;
                }
            }

        }

        // This also runs with no price list or no visible tab; then no tab is checked and the
        // total text is left unset.
        calculatePrice();

    }

    private void setPrice(AdviserService.Price price, int tabId) {
        final RadioButton priceType = (RadioButton) priceTypeGroup.findViewById(tabId);

        priceType.setVisibility(View.VISIBLE);
        priceType.setText(StringUtils.formatTwoDecimals(price.price) + AdviserService.getPriceTypeText(price.priceType));
        // The Price object is stored as the tab's tag, and calculatePrice reads it back from the
        // checked tab.
        priceType.setTag(price);
    }

    public static void start(Context context, Long adviserId, AdviserService service) {
        Intent intent = new Intent(context, GarrinoServiceBuyActivity.class);
        intent.putExtra(EXTRA_ADVISER_SERVICE, service);
        intent.putExtra(EXTRA_ADVISER_ID, adviserId);
        context.startActivity(intent);
    }

    private void getIntentData() {

        try {
            mAdviserServiceInfo = (AdviserService) getIntent().getSerializableExtra(EXTRA_ADVISER_SERVICE);
            mAdviserId = getIntent().getLongExtra(EXTRA_ADVISER_ID, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A missing service or an adviser id of -1 swaps in an empty service so later dereferences
        // do not fail, then calls onDataException.
        if(mAdviserServiceInfo == null || mAdviserId == -1) {
            mAdviserServiceInfo = new AdviserService();
            onDataException();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each price tab recomputes the total; any other id, such as -1 when the check is cleared,
        // is ignored.
        switch (checkedId) {
            case R.id.tabTimes:
                calculatePrice();
                break;
            case R.id.tabMinute:
                calculatePrice();
                break;
            case R.id.tabDay:
                calculatePrice();
                break;
            case R.id.tabMonth:
                calculatePrice();
                break;
            case R.id.tabYear:
                calculatePrice();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.countAdd:
                onClickCountAdd();
                break;
            case R.id.countDelete:
                onClickCountDelete();
                break;
            case R.id.payBtn:
                onClickPay();
                break;
        }
    }

    private void onClickCountAdd() {
        mBuyCount ++;
        mCountText.setText(""+mBuyCount);
        calculatePrice();
    }

    private void onClickCountDelete() {
        // Decrementing from 1 gives 0, which is reset to 1.
        mBuyCount --;
        if(mBuyCount <= 0) {
            mBuyCount = 1;
        }
        mCountText.setText(""+mBuyCount);
        calculatePrice();
    }

    private void calculatePrice() {

        int selectedId = priceTypeGroup.getCheckedRadioButtonId();
        AdviserService.Price price = null;

        // With nothing checked the id is -1, findViewById finds nothing, price stays null and no
        // field changes.
        if(priceTypeGroup.findViewById(selectedId) != null) {
            price = (AdviserService.Price) priceTypeGroup.findViewById(selectedId).getTag();
        }

        if(price != null) {

            // A null price is written back to the shared Price object as 0, so the total becomes
            // 0.
            if(price.price == null) {
                price.price = 0f;
            }

            // For example, a price of 19.9 with a count of 3 gives 59.7, computed in float.
            mPriceTotal = price.price * mBuyCount;
            mPriceTotalText.setText("总计：￥" + StringUtils.formatTwoDecimals(mPriceTotal));

            mPriceType = price.priceType;
            mPriceSelect = price;

        }

    }

    private void onClickPay() {

        if (!UserSession.isLoggedIn()) {
            LoginActivity.start(this);
            return;
        } else if (mAdviserServiceInfo.id == null || mPriceSelect == null) {
            return;
        }

        mPayType = mPayRadioSelect.getSelectedPayType();

        // -1 means no pay method has been picked.
        if(mPayType == -1) {
            new AlertDialog.Builder(this).setMessage("请选择支付方式").setPositiveButton("好的", null).show();
        } else { // 已选择支付方式, 根据支付方式是否需要密码, 调出相应的支付对话框

            // For type 1, checkPayPasswordSet is the base-class step. This activity is registered
            // as its listener in initView and continues in onPayPasswordSet. Other types go
            // straight to the order request.
            if (mPayType == 1) {
                checkPayPasswordSet();
            } else {
                startToPay();
            }

        }
    }

    @Override
    public void onPayPasswordSet() {
        // The dialog shows the total from the last calculatePrice, and the order is sent only
        // after OK.
        PayPasswordDialog dialog = new PayPasswordDialog(this, "购买迅答服务", mPriceTotal);
        dialog.setOnOkbuttonClickListener(new BaseDialog.OnOkButtonClickListener() {
            @Override
            public void onOkClick() {
                startToPay();
            }
        });
        dialog.show();
    }

    private void startToPay() {

        // The request carries the pay type, the selected price type and the quantity; the computed
        // total itself is not sent.
        ServiceBillRequest req = new ServiceBillRequest();
        req.payType = mPayType;
        req.priceType = mPriceSelect.priceType;
        req.num = mBuyCount;

        mBillService.buyService(mAdviserServiceInfo.id, req, new Callback<OrderPay>() {
            @Override
            public void success(OrderPay orderPay, Response response) {
                handleOrderPay(orderPay, response);
            }

            private void handleOrderPay(OrderPay orderPay, Response response) {
                startPayAPI(orderPay);
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the progress indicator is hidden and the error reported, and the
                // screen stays open so the purchase can be tried again.
                hideProgress();
                RetrofitHelper.handleError(error);
            }
        });

    }

}
