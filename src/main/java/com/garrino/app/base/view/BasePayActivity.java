/*
 * Drives the payment of an order and reports the outcome. checkPayPasswordSet fetches the user's
 * finance summary on a worker thread. It then either calls the registered PayPasswordSetListener
 * or offers a dialog that opens SetPayPasswordActivity. startPayAPI finishes at once for payType
 * 1; otherwise it stores the OrderPay and hands it to the Alipay SDK (2) or the WeChat SDK (3).
 * Alipay results come back through mHandler and WeChat results through an EventBus
 * WxPayResultEvent. A success on either path leads to notifyPayResult, which confirms with the
 * server and ends in onPayCompleted, returning RESULT_OK and finishing.
 */
package com.garrino.app.base.view;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.garrino.app.base.util.ThreadPoolManager;
import com.garrino.app.global.Event;
import com.garrino.app.util.ToastUtil;
import com.garrino.module.common.api.FinanceApi;
import com.garrino.module.common.api.OrderApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.AliPayResult;
import com.garrino.module.common.model.OrderPay;
import com.garrino.module.common.model.PayResultRequest;
import com.garrino.module.common.model.UserFinance;
import com.garrino.module.more.view.SetPayPasswordActivity;
import com.garrino.xiaosi.R;

import de.greenrobot.event.EventBus;

import in.teze.widget.TzDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BasePayActivity extends BaseActivity {

    /**
     * Created in onCreate with a null app id; startWXPayAPI registers the id carried by each order
     * before sending the request.
     */
    private IWXAPI wxAPI;


    /**
     * Message code that tags the Alipay result string posted from the worker thread to mHandler;
     * handleMessage acts on no other code.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * The order being paid. startPayAPI sets it only for payTypes other than 1, and the SDK
     * launchers, mHandler, onEvent and notifyPayResult all read it afterwards, so none of them may
     * run before it is set.
     */
    private OrderPay mOrderPay;

    private OrderApi mUserOrderService;
    private FinanceApi mUserFinanceService;

    /**
     * getFinance calls this only when the summary reports a pay password; when it is null that
     * case has no follow-up step.
     */
    private PayPasswordSetListener onPayPasswordSetListener;

    public interface PayPasswordSetListener {

        void onPayPasswordSet();

    }

    public void setOnPayPasswordSetListener(PayPasswordSetListener listener) {
        onPayPasswordSetListener = listener;
    }

    /**
     * Registering with EventBus here pairs with the unregister in onDestroy, so onEvent receives
     * WeChat results only while the activity exists. The two Retrofit services and the WeChat API
     * are ready before any pay method can run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        this.mUserOrderService = RetrofitHelper.getAdapter().create(OrderApi.class);
        this.mUserFinanceService = RetrofitHelper.getAdapter().create(FinanceApi.class);
        wxAPI = WXAPIFactory.createWXAPI(this,null);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    /**
     * Shows progress, then runs getFinance on the shared pool. Progress is hidden on failure or
     * when no password is set, and otherwise left for the listener to end.
     */
    public void checkPayPasswordSet() {
        showProgress();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                getFinance();
            }
        };
        ThreadPoolManager.getInstance().execute(task);
    }

    private void getFinance() {
        mUserFinanceService.getFinanceSummary(null, null, new Callback<UserFinance>() {

            @Override
            public void success(UserFinance finance, Response response) {
                // With a pay password the flow continues only through the listener. Without one,
                // the user gets a confirm/cancel dialog whose confirm button opens
                // SetPayPasswordActivity, and the payment does not go on.
                if (finance.hasPayPassword) {
                    if (onPayPasswordSetListener != null) {
                        onPayPasswordSetListener.onPayPasswordSet();
                    }
                } else {
                    hideProgress();
                    final TzDialog dialog = new TzDialog(BasePayActivity.this);
                    dialog.setContentView(R.layout.dialog_logout_prompt);
                    dialog.show(Gravity.CENTER, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    ((TextView) dialog.findViewById(R.id.titleText)).setText("请先设置支付密码");
                    dialog.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            SetPayPasswordActivity.start(BasePayActivity.this);
                        }
                    });
                    dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Hides progress first, then passes the error to the shared RetrofitHelper
                // handler.
                hideProgress();
                RetrofitHelper.handleError(error);
            }
        });
    }


    /**
     * payType 1 needs no external SDK: it finishes immediately with the order's own completion
     * text and does not store mOrderPay. For 2 and 3 the order is stored before the SDK starts,
     * because the result paths read it later. Any other value only hides progress and stores the
     * order.
     */
    public void startPayAPI(final OrderPay orderPay) {
        if (orderPay.payType == 1) {
            onPayCompleted(orderPay.getPlatformPayCompletedText());
            return;
        }
        hideProgress();
        mOrderPay = orderPay;

        switch (mOrderPay.payType) {
            case 2:
                startAliPayAPI();
                break;
            case 3:
                startWXPayAPI();
                break;
        }
    }

    /**
     * Handles messages on the thread that created the activity, so the Alipay result sent from the
     * pool thread can show dialogs and start the server confirmation.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    AliPayResult payResult = new AliPayResult((String) msg.obj);

                    payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    // Status 9000 goes on to server confirmation, and 8000 swaps the failure text
                    // for a pending-confirmation message. Any other status, including null, shows
                    // the failure text.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        notifyPayResult();
                    } else {
                        String tipText = "支付失败";
                        if (TextUtils.equals(resultStatus, "8000")) {
                            tipText = "支付结果确认中";
                        }
                        new AlertDialog.Builder(BasePayActivity.this).setMessage(tipText).setPositiveButton("好的", null)
                                .show();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Checks installation first, then API support, and stops with a dialog at the first check that
     * fails. Only then are the server-supplied wxpay fields copied one to one into a PayReq. The
     * outcome does not return here but arrives later through onEvent.
     */
    private void startWXPayAPI() {
        if (!wxAPI.isWXAppInstalled()) {
            new AlertDialog.Builder(this).setMessage("未安装微信app").setPositiveButton("好的", null).show();
        } else if (!wxAPI.isWXAppSupportAPI()) {
            new AlertDialog.Builder(this).setMessage("当前的微信版本不支持支付").setPositiveButton("好的", null).show();
        } else {
            PayReq req = new PayReq();
            req.appId = mOrderPay.wxpay.appId;
            req.partnerId = mOrderPay.wxpay.partnerId;
            req.prepayId = mOrderPay.wxpay.prepayId;
            req.packageValue = mOrderPay.wxpay.packageValue;
            req.nonceStr = mOrderPay.wxpay.nonceString;
            req.timeStamp = mOrderPay.wxpay.timestamp;
            req.sign = mOrderPay.wxpay.sign;
            // The API was created without an app id, so it is registered with the order's id right
            // before sending.
            wxAPI.registerApp(req.appId);
            wxAPI.sendReq(req);
        }
    }
    
    /**
     * PayTask.pay blocks until the user finishes, so it runs on the pool and posts its raw result
     * string back to mHandler under SDK_PAY_FLAG.
     */
    private void startAliPayAPI() {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask aliPay = new PayTask(BasePayActivity.this);
                String result = aliPay.pay(mOrderPay.alipay.requestPay);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        ThreadPoolManager.getInstance().execute(payRunnable);
    }

    /**
     * Delivered by EventBus for WeChat results. Only ERR_OK leads to notifyPayResult. A null
     * response shows a generic failure, and any other code shows the text from
     * OrderPay.getWXErrorString.
     */
    public void onEvent(Event.WxPayResultEvent result) {
        BaseResp resp = (BaseResp) result.resp;
        if (resp != null && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            BasePayActivity.this.notifyPayResult();
        } else {

            String tipText = resp == null ? "支付失败" : OrderPay.getWXErrorString(resp.errCode);
            new AlertDialog.Builder(this).setMessage(tipText).setPositiveButton("好的", null).show();
        }
    }

    /**
     * Reports a successful payment to the server for the stored order id and payType. The OrderPay
     * returned by the server supplies the status text that onPayCompleted shows. On failure
     * progress is hidden and the activity stays open.
     */
    private void notifyPayResult() {
        showProgress();

        PayResultRequest payResultRequest = new PayResultRequest();
        payResultRequest.payType = mOrderPay.payType;
        payResultRequest.success = true;

        mUserOrderService.confirmPayResult(mOrderPay.orderId, payResultRequest, new Callback<OrderPay>() {
            @Override
            public void success(OrderPay orderPay, Response response) {
                String successText = orderPay.getOrderStatusText();
                BasePayActivity.this.onPayCompleted(successText);
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleError(error);
                hideProgress();
            }
        });
    }

    /**
     * Common end point of every successful path: shows the text, returns RESULT_OK to the caller
     * and closes the activity.
     */
    public void onPayCompleted(String successText) {
        ToastUtil.show(successText);
        hideProgress();
        setResult(RESULT_OK);
        finish();
    }

}
