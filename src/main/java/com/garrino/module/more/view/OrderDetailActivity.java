/*
 * Shows one order, fetched by id, and lets the user pick a payment method and pay when a user-type
 * order is still at status 1. The id and type come in as intent extras from start or
 * startForResult. initData builds both order APIs, and loadOrder fetches the order on a pool
 * thread, choosing the API by type. initViewWithOrder then fills each field and decides which
 * price, period, name and payment widgets are visible. Paying goes through onPayButtonClick,
 * sometimes through the base class's pay-password check and the onPayPasswordSet dialog, then
 * startToPay, whose server result is handed to startPayAPI.
 */
package com.garrino.module.more.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garrino.app.base.util.ThreadPoolManager;
import com.garrino.app.base.view.BaseDialog;
import com.garrino.app.base.view.BasePayActivity;
import com.garrino.app.widget.PayRadioSelectView;
import com.garrino.module.common.api.AdviserOrderApi;
import com.garrino.module.common.api.OrderApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.AdviserService;
import com.garrino.module.common.model.Order;
import com.garrino.module.common.model.OrderPay;
import com.garrino.module.common.model.OrderPayRequest;
import com.garrino.module.xiaosi.view.QuestionDetailActivity;
import com.garrino.xiaosi.R;

import hirondelle.date4j.DateTime;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 订单详情
 */
public class OrderDetailActivity extends BasePayActivity implements View.OnClickListener, BasePayActivity.PayPasswordSetListener {
	private static final String EXTRA_ORDER_ID = "extra_order_id";
	private static final String EXTRA_ORDER_TYPE = "extra_order_type";

	/**
	 * Order type passed in the extra. XIAOSI orders are fetched and paid through OrderApi; every
	 * other value is fetched from AdviserOrderApi.
	 */
	public static final int ORDER_TYPE_XIAOSI = 1;
	public static final int ORDER_TYPE_GARRINO = 2;

	private long mOrderId;
	private int mOrderType;
	/**
	 * Order amount saved by initViewWithOrder and shown in the pay-password dialog.
	 */
	private float mMoney;

	private TextView mOrderNumberText;
	private TextView mOrderTimeText;
	private TextView mOrderStatusText;
	private TextView mNameDescribe;
	private TextView mNameText;
	private TextView mTypeText;
	private TextView mCategoryText;
	private TextView mPeriodText;
	private TextView mContentText;

	private TextView mPriceTypeText;
	private TextView mQuantityText;
	private TextView mPayTypeText;
	private TextView mAmountText;
	private TextView mPayMoneyText;
	private TextView mViewQuestionText;

	private ViewGroup mAmountLayout;
	private ViewGroup mPeriodLayout;
	private ViewGroup mPayTypeLayout;
	private ViewGroup mPayTypeRowLayout;

	private ViewGroup mPayButtonLayout;
	private ViewGroup mCategoryLayout;

	private PayRadioSelectView mPayRadioSelect;
	private Button payButton;

	/**
	 * Module id of the loaded order, opened by the view-question link. mPayType holds the method
	 * picked at the last pay-button press and is sent in the pay request.
	 */
	private long mModuleId;
	private int mPayType;

	private OrderApi mUserOrderService;
	private AdviserOrderApi mGarrinoOrderService;
	private TextView mServiceNameText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentData();
		setContentView(R.layout.activity_order_detail);
	}

	private void getIntentData() {
		try {
			// Missing extras fall back to -1, which the check below treats as invalid data.
			mOrderId = getIntent().getLongExtra(EXTRA_ORDER_ID, -1);
			mOrderType = getIntent().getIntExtra(EXTRA_ORDER_TYPE, -1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// If either value is missing, control goes to the base class's onDataException; onCreate
		// still goes on to set the layout.
		if (mOrderId == -1 || mOrderType == -1) {
			onDataException();
		}
	}

	@Override
	protected void initView() {
		mOrderNumberText = (TextView) findViewById(R.id.orderNumberText);
		mOrderTimeText = (TextView) findViewById(R.id.orderTimeText);
		mOrderStatusText = (TextView) findViewById(R.id.orderStatusText);
		mNameDescribe = (TextView) findViewById(R.id.nameDescribe);
		mNameText = (TextView) findViewById(R.id.nameText);
		mTypeText = (TextView) findViewById(R.id.typeText);
		mCategoryText = (TextView) findViewById(R.id.categoryText);
		mPeriodText = (TextView) findViewById(R.id.periodText);
		mContentText = (TextView) findViewById(R.id.contentText);

		mPriceTypeText = (TextView) findViewById(R.id.priceTypeText);
		mQuantityText = (TextView) findViewById(R.id.quantityText);
		mPayTypeText = (TextView) findViewById(R.id.payTypeText);
		mAmountText = (TextView) findViewById(R.id.amountText);
		mViewQuestionText = (TextView) findViewById(R.id.viewQuestionText);
		mServiceNameText = (TextView) findViewById(R.id.serviceNameText);

		mAmountLayout = (ViewGroup) findViewById(R.id.amountLayout);
		mPeriodLayout = (ViewGroup) findViewById(R.id.periodLayout);
		mPayTypeLayout = (ViewGroup) findViewById(R.id.payTypeLayout);
		mPayTypeRowLayout = (ViewGroup) findViewById(R.id.payTypeRowLayout);
		mPayButtonLayout = (ViewGroup) findViewById(R.id.payButtonLayout);
		mCategoryLayout = (ViewGroup) findViewById(R.id.categoryLayout);

		mPayMoneyText = (TextView) findViewById(R.id.payMoneyText);
		mPayRadioSelect = (PayRadioSelectView) findViewById(R.id.payRadioSelect);
		payButton = (Button) findViewById(R.id.payButton);
		// The activity is its own listener for both clicks and for the base class's pay-password
		// callback, which onPayPasswordSet answers.
		payButton.setOnClickListener(this);
		mViewQuestionText.setOnClickListener(this);
		setOnPayPasswordSetListener(this);
	}

	@Override
	protected void initData() {
		showBackBtn(true);
		setTitleText(R.string.title_activity_order_detail);

		mUserOrderService = RetrofitHelper.getAdapter().create(OrderApi.class);
		mGarrinoOrderService = RetrofitHelper.getAdapter().create(AdviserOrderApi.class);

		// Needs mOrderId and mOrderType from getIntentData and both services created just above.
		loadOrder();
	}

	public static void startForResult(Activity activity, long orderId, int orderType, int requestCode) {
		Intent intent = new Intent(activity, OrderDetailActivity.class);
		intent.putExtra(EXTRA_ORDER_ID, orderId);
		intent.putExtra(EXTRA_ORDER_TYPE, orderType);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void start(Context context, long orderId, int orderType) {
		Intent intent = new Intent(context, OrderDetailActivity.class);
		intent.putExtra(EXTRA_ORDER_ID, orderId);
		intent.putExtra(EXTRA_ORDER_TYPE, orderType);
		// NEW_TASK lets this be called with a non-Activity context; unlike startForResult, no
		// result comes back.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private void loadOrder() {
		// Progress stays up until one of getOrder's callbacks hides it.
		showProgress();
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				getOrder();
			}
		};
		// The request is issued from a pool thread rather than from the caller's thread.
		ThreadPoolManager.getInstance().execute(runnable);
	}

	private void getOrder() {
		Callback<Order> callback = new Callback<Order>() {

			@Override
			public void success(Order order, Response arg1) {
				onOrderLoaded(order, arg1);
			}

			public void onOrderLoaded(Order order, Response arg1) {
				initViewWithOrder(order);
				hideProgress();
			}

			@Override
			public void failure(RetrofitError error) {
				RetrofitHelper.handleError(error);
				hideProgress();
			}
		};

		// Any type other than XIAOSI, including an unknown one, is fetched from the adviser API.
		if (mOrderType == ORDER_TYPE_XIAOSI) {
			mUserOrderService.getOrder(mOrderId, callback);
		} else {
			mGarrinoOrderService.getOrder(mOrderId, callback);
		}
	}

	private void initViewWithOrder(final Order order) {
		mModuleId = order.moduleId;

		mOrderNumberText.setText(order.id + "");
		mOrderStatusText.setText(Order.getStatusText(order.status));

		// Only these three module strings set a type label, and only ServiceCustomize reveals the
		// view-question link. Any other module leaves the label as it was. A null module throws on
		// equals.
		if (order.module.equals("ServiceAdviser")) {
			mTypeText.setText("顾问服务");
		} else if (order.module.equals("UserAdviser")) {
			mTypeText.setText("私人顾问");
		} else if (order.module.equals("ServiceCustomize")) {
			mTypeText.setText("定制服务");
			mViewQuestionText.setVisibility(View.VISIBLE);
		}

		// The category row is shown only for a non-null, non-empty name.
		if (order.categoryName != null && !order.categoryName.isEmpty()) {
			mCategoryLayout.setVisibility(View.VISIBLE);
			mCategoryText.setText(order.categoryName);
		} else {
			mCategoryLayout.setVisibility(View.GONE);
		}
		mContentText.setText(order.describe);

		mServiceNameText.setText(order.title);
		mPayTypeText.setText(Order.getPayTypeText(order.payType));

		mMoney = order.amount;
		// The time is formatted as year.month.day. With no time, the field keeps its previous
		// text.
		if (order.time != null) {
			DateTime time = new DateTime(order.time);
			mOrderTimeText.setText(time.format("YYYY.MM.DD"));
		}

		// The shown total defaults to order.amount. A ServiceCustomize order with price type 6
		// shows order.price instead, and amount becomes the deposit in the text.
		float actualAmount = order.amount;
		if (order.module.equals("ServiceCustomize")) {
			if (order.priceType == 6) {
				actualAmount = order.price;
				if (order.extend != null && order.extend.segment != null && order.extend.deposit != null) {
					// Example: amount 300, deposit 30 and segment 3 give 保证金300(30％)晓币，余款分3期支付,
					// with 300 and 3 in red. The format needs deposit to be a floating type and
					// segment an integer type, or formatting throws. If any extend part is null,
					// the price-type text is left untouched.
					String deposit = String.format("保证金<font color='#D44346'>%1$.0f</font>"
							+ "(%2$.0f％)" + "晓币，"
							+ "余款分<font color='#D44346'>%3$d</font>期支付",
							order.amount, order.extend.deposit, order.extend.segment);
					mPriceTypeText.setTextColor(getResources().getColor(R.color.text_main_black));
					mPriceTypeText.setText(Html.fromHtml(deposit));
					mQuantityText.setVisibility(View.GONE);
				}
			} else if (order.priceType == 4) {
				mPriceTypeText.setText("一次性付款");
				mPriceTypeText.setTextColor(getResources().getColor(R.color.text_main_black));
				mQuantityText.setVisibility(View.GONE);
			}
		} else {
			// For other orders, the price is truncated to an int and followed by the price-type
			// label. Example: price 199.9 with label L gives 199L. The whole string gets black,
			// and the red span covers just its first three characters, the digits.
			String text = (int) order.price + "";
			Spannable sp = new SpannableString(text
					+ AdviserService.getPriceTypeText(order.priceType));
			sp.setSpan(new ForegroundColorSpan(getResources()
					.getColor(R.color.text_main_black)), 0, sp.length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			sp.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.text_red)), 0, text.length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			mPriceTypeText.setText(sp);
			mQuantityText.setText("x" + order.quantity);
		}

		// Rounds to whole units, half up, so 99.5 shows as ￥100.
		mAmountText.setText(String.format("%s%.0f", "￥", actualAmount));

		// Resets to the non-payable layout before the status and type checks below choose what to
		// reveal.
		mPayTypeRowLayout.setVisibility(View.VISIBLE);
		mPayRadioSelect.setVisibility(View.GONE);
		mPayButtonLayout.setVisibility(View.GONE);

		// Only statuses 2 and 5 show the pay-type block. The service period is added only when
		// extend carries both start and end times.
		if (order.status == 2 || order.status == 5) {
			mPayTypeLayout.setVisibility(View.VISIBLE);
			if (order.extend != null && order.extend.startTime != null && order.extend.endTime != null) {
				DateTime startDateTime = new DateTime(order.extend.startTime);
				DateTime endDateTime = new DateTime(order.extend.endTime);

				String startTime = startDateTime.format("YYYY-MM-DD");
				String endTime = endDateTime.format("YYYY-MM-DD");
				mPeriodText.setText(String.format("%s 至 %s", startTime, endTime));
				mPeriodLayout.setVisibility(View.VISIBLE);
			} else {
				mPeriodLayout.setVisibility(View.GONE);
			}
		} else {
			mPeriodLayout.setVisibility(View.GONE);
			mPayTypeLayout.setVisibility(View.GONE);
		}

		// User-type orders name the adviser, shown in blue and linked to the adviser's page. This
		// reads adviserUser and its adviser without null checks.
		if (mOrderType == ORDER_TYPE_XIAOSI) {
			mNameDescribe.setText("服务方：");
			mNameText.setText(order.adviserUser.adviser.name);
			mNameText.setTextColor(getResources().getColor(R.color.text_blue));
			mNameText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GarrinoShowActivity.start(OrderDetailActivity.this,
							order.adviserUser.id);
				}
			});
			// Status 1 swaps the read-only pay-type row for the method selector and the pay
			// button.
			if (order.status == 1) {
				mPayTypeRowLayout.setVisibility(View.GONE);
				mPayRadioSelect.setVisibility(View.VISIBLE);
				mPayButtonLayout.setVisibility(View.VISIBLE);
				// order.amount is a float printed through %s, so 100 shows as 100.0. The red span
				// starts at index 4, just after 支付总计, so it covers the space, the currency sign
				// and the amount.
				String text = String.format("支付总计 %s %s", "￥", order.amount);
				Spannable sp = new SpannableString(text);
				sp.setSpan(new ForegroundColorSpan(getResources()
						.getColor(R.color.text_minor_black)), 0, sp.length(),
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				sp.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.text_red)), 4, sp.length(),
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				mPayMoneyText.setText(sp);
			}
		} else {
			// Adviser-side orders show the buyer and never show the pay-type block, overriding the
			// status 2/5 check. Clearing the listener makes a tap on the name do nothing.
			mPayTypeLayout.setVisibility(View.GONE);
			mNameDescribe.setText("购买方：");
			mNameText.setText(order.user.uname);
			mNameText.setTextColor(getResources().getColor(
					R.color.text_main_black));
			mNameText.setOnClickListener(null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.payButton:
			onPayButtonClick();
			break;
		case R.id.viewQuestionText:
			onViewQuestionTextClick();
			break;
		default:
			break;
		}
	}

	private void onPayButtonClick() {
		mPayType = mPayRadioSelect.getSelectedPayType();
		// -1 means nothing is selected. Method 1 first goes through the base class's pay-password
		// check; any other method pays directly.
		if (mPayType == -1) {
			new AlertDialog.Builder(this).setMessage("请选择支付方式")
					.setPositiveButton("好的", null).show();
		} else if (mPayType == 1) {
			checkPayPasswordSet();
		} else {
			startToPay();
		}
	}

	private void onViewQuestionTextClick() {
		QuestionDetailActivity.start(this, mModuleId);
	}

	private void startToPay() {
		showProgress();
		OrderPayRequest request = new OrderPayRequest();
		request.payType = mPayType;
		// Always uses OrderApi, and the pay button is only shown for XIAOSI orders. On success the
		// result goes to startPayAPI without hiding progress here. On failure the error is handled
		// and progress is hidden.
		mUserOrderService.payOrder(mOrderId, request, new Callback<OrderPay>() {

			@Override
			public void success(OrderPay result, Response arg1) {
				onPayLoaded(result, arg1);
			}

			public void onPayLoaded(OrderPay result, Response arg1) {
				startPayAPI(result);
			}

			@Override
			public void failure(RetrofitError error) {
				RetrofitHelper.handleError(error);
				hideProgress();
			}
		});
	}

	@Override
	public void onPayPasswordSet() {
		// Called back by the base class as its pay-password listener. The dialog shows mMoney, and
		// only its OK button calls startToPay.
		PayPasswordDialog dialog = new PayPasswordDialog(this, "订单支付", mMoney);
		dialog.setOnOkbuttonClickListener(new BaseDialog.OnOkButtonClickListener() {

			@Override
			public void onOkClick() {
				startToPay();
			}
		});
		dialog.show();
	}
}
