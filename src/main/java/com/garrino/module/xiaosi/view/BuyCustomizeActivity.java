/*
 * Loads one adviser service by the id passed in the intent, shows its title, summary and first
 * price, and places an order for it. loadService fetches the service, and initViewWithService
 * stores the first price and computes the amount due now, which later feeds the password dialog.
 * The pay button checks that the service has loaded and that a pay type is chosen. Pay type 1
 * first goes through the pay-password check from the base class, with this activity as its
 * listener, while other types order directly. startToPay creates the order and hands the result to
 * startPayAPI.
 */
package com.garrino.module.xiaosi.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garrino.app.base.util.ThreadPoolManager;
import com.garrino.app.base.view.BaseDialog;
import com.garrino.app.base.view.BasePayActivity;
import com.garrino.app.widget.PayRadioSelectView;
import com.garrino.module.common.api.AdviserApi;
import com.garrino.module.common.api.ServiceOrderApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.AdviserService;
import com.garrino.module.common.model.OrderPay;
import com.garrino.module.common.model.ServiceBillRequest;
import com.garrino.module.more.view.PayPasswordDialog;
import com.garrino.xiaosi.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BuyCustomizeActivity extends BasePayActivity implements View.OnClickListener,BasePayActivity.PayPasswordSetListener{
    private static final String EXTRA_SERVICE_ID = "extra_service_id";
    private TextView mCustomizeTitleText,mBriefText,mMoneyText,mPayMoneyText,mPayDetailText;
    private Button payButton;
    private ServiceOrderApi mBillService;
    private PayRadioSelectView mPayRadioSelect;
    /**
     * Stored at click time because startToPay may run later from the password dialog.
     */
    private int mPayType;
    private AdviserApi mGarrinoAccountService;
    private long mServiceId;
    /**
     * Amount due now, shown in the total line and in the password dialog; it stays 0 until a price
     * is loaded.
     */
    private float mPriceTotal = 0;
    /**
     * Null until the service loads, and onPayButtonClick ignores clicks until then.
     */
    private AdviserService.Price mServicePrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_buy_customize);
    }

    private void getIntentData() {
        try {
            mServiceId = getIntent().getLongExtra(EXTRA_SERVICE_ID,-1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // -1 is the default returned when the extra is missing.
        if(mServiceId==-1){
            onDataException();
        }
    }

    @Override
    protected void initView() {
        mCustomizeTitleText = (TextView)findViewById(R.id.customizeTitleText);
        mBriefText = (TextView)findViewById(R.id.briefText);
        mMoneyText = (TextView)findViewById(R.id.moneyText);
        mPayMoneyText = (TextView)findViewById(R.id.payMoneyText);
        mPayDetailText = (TextView)findViewById(R.id.payDetailText);
        mPayRadioSelect = (PayRadioSelectView)findViewById(R.id.payRadioSelect);
        payButton = (Button)findViewById(R.id.payButton);
        payButton.setOnClickListener(this);
        setOnPayPasswordSetListener(this);
    }

    @Override
    protected void initData() {
        showBackBtn(true);
        setTitleText(R.string.title_activity_buy_customize);
        mBillService = RetrofitHelper.getAdapter().create(ServiceOrderApi.class);
        mGarrinoAccountService = RetrofitHelper.getAdapter().create(AdviserApi.class);
        loadService();
    }

    /**
     * Shows progress, then issues the request from a pool thread; both success and failure hide
     * the progress.
     */
    private void loadService() {
        showProgress();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                getService();
            }
        };
        ThreadPoolManager.getInstance().execute(task);
    }

    private void getService() {
        mGarrinoAccountService.getAdviserService(mServiceId, new Callback() {
            @Override
            public void success(Object o, Response response) {
                // The raw Callback delivers an Object, which is cast here to AdviserService.
                onServiceLoaded((AdviserService) o, response);
            }

            public void onServiceLoaded(AdviserService service,Response response) {
                hideProgress();
                initViewWithService(service);

            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleError(error);
                hideProgress();
            }
        });
    }

    private void initViewWithService(AdviserService service) {
        if(service.priceList!=null){
            // Only the first price entry is used.
            mServicePrice = service.priceList.get(0);
            mMoneyText.setText(String.format("%.2f",mServicePrice.price));
            // For priceType 6 only the deposit share is due now, and deposit is a percentage:
            // price 1000 with deposit 30 gives 1000 * 30 / 100 = 300.00. If deposit or segment is
            // null, the detail text is empty and mPriceTotal keeps its previous value.
            if(mServicePrice.priceType == 6){
                String depositText = "";
                if(mServicePrice.deposit!=null && mServicePrice.segment!=null){
                    depositText = String.format("保证金<font color='#D44346'>%1$s</font>％，余款分<font color='#D44346'>%2$s</font>期支付", mServicePrice.deposit, mServicePrice.segment);
                    mPriceTotal = mServicePrice.price*mServicePrice.deposit/100f;
                }
                mPayDetailText.setText(Html.fromHtml(depositText));
            }else{
                mPriceTotal = mServicePrice.price;
                mPayDetailText.setText("一次性付款");
            }
            String totalText = String.format("总计 %s %.2f", "￥", mPriceTotal);
            Spannable spannable = new SpannableString(totalText);
            // Index 3 skips the two-character label and its space, so the red colour covers the
            // currency sign and the amount.
            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_red)), 3, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mPayMoneyText.setText(spannable);
        }
        mCustomizeTitleText.setText(service.title);
        mBriefText.setText(service.summary);
    }

    /**
     * The service id is required, since a missing one triggers onDataException.
     */
    public static void startForResult(Activity activity,long serviceId,int requestCode) {
        Intent intent = new Intent(activity,BuyCustomizeActivity.class);
        intent.putExtra(EXTRA_SERVICE_ID, serviceId);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.payButton:
                onPayButtonClick();
                break;
        }
    }

    private void onPayButtonClick() {
        if(mServicePrice==null){
            return;
        }
         mPayType = mPayRadioSelect.getSelectedPayType();
        // -1 means no pay type is selected, so the user is asked to choose one.
        if(mPayType==-1){
            new AlertDialog.Builder(this)
                    .setMessage("请选择支付方式")
                    .setPositiveButton("好的", null)
                    .show();
        }else{
            // Type 1 goes through checkPayPasswordSet. This activity was registered in initView as
            // the listener, and its onPayPasswordSet continues to payment.
            if(mPayType==1){
                checkPayPasswordSet();
            }else{
                startToPay();
            }
        }
    }

    @Override
    public void onPayPasswordSet() {
        // The dialog shows the amount due now, which is not the full price when a deposit plan
        // applies.
        PayPasswordDialog dialog = new PayPasswordDialog(this,"购买定制服务",mPriceTotal);
        dialog.setOnOkbuttonClickListener(new BaseDialog.OnOkButtonClickListener() {
            @Override
            public void onOkClick() {
                startToPay();
            }
        });
        dialog.show();
    }

    private void startToPay(){
        // Always orders a single unit, at the loaded price type, with the pay type chosen at click
        // time.
        ServiceBillRequest request = new ServiceBillRequest();
        request.payType = mPayType;
        request.priceType = mServicePrice.priceType;
        request.num = 1;
        mBillService.buyService(mServiceId, request, new Callback() {
            @Override
            public void success(Object o, Response response) {
                onPayOrderCreated((OrderPay) o, response);
            }

            public void onPayOrderCreated(OrderPay pay,Response response) {
                startPayAPI(pay);
            }

            @Override
            public void failure(RetrofitError error) {
                // Only failure hides progress here; success passes the order to startPayAPI.
                hideProgress();
                RetrofitHelper.handleError(error);
            }
        });
    }
}
