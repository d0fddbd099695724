/*
 * Binds Order rows in a list adapter and runs the row buttons' order actions against the server.
 * getView reuses a tagged OrderViewHolder and calls bind, which fills the texts, picks the visible
 * buttons and sets what the pay button will do. Clicks lead either to another screen (detail,
 * appraise) or to a Retrofit call (cancel, request end, confirm end). After a successful call the
 * order is fetched again, stored with setItem, and the row is rebound if the holder still shows
 * that order.
 */
package com.garrino.module.more.core;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrino.app.base.util.ImageUtils;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.module.common.api.AdviserOrderApi;
import com.garrino.module.common.api.OrderApi;
import com.garrino.module.common.core.CommonAdapter;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.AdviserService;
import com.garrino.module.common.model.Order;
import com.garrino.module.common.model.SingleRequest;
import com.garrino.module.more.view.OrderAppraiseActivity;
import com.garrino.module.more.view.OrderDetailActivity;
import com.garrino.xiaosi.R;

import in.teze.widget.TzDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Order rows for two sides, chosen by mType. TYPE_XIAOSI uses the buy icons, the adviser name and
 * pay, cancel and appraise buttons. TYPE_GARRINO uses the sell icons, the user name and only the
 * request-end button.
 */
public class OrderListAdapter extends CommonAdapter<Order> {
	/**
	 * Values for mType; any type other than TYPE_XIAOSI takes the TYPE_GARRINO branch in bind.
	 */
	public static final int TYPE_XIAOSI = 1;
	public static final int TYPE_GARRINO = 2;
	private int mType;

	/**
	 * type is fixed for the adapter's life and decides the icon, the name source and the buttons
	 * of every row.
	 */
	public OrderListAdapter(Context context, int type) {
		super(context);
		mType = type;
	}

	/**
	 * The holder made with a fresh row view is kept as its tag and reused when the list hands that
	 * view back, so listeners and API proxies are created once per row view.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Order order = getItem(position);
		OrderViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_list, parent, false);
			holder = new OrderViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (OrderViewHolder) convertView.getTag();
		}
		holder.bind(position, order);
		return convertView;
	}

	public class OrderViewHolder implements View.OnClickListener {
		TextView nameText;
		TextView statusText;
		TextView describeText;
		TextView typeText;
		TextView categoryText;
		TextView priceText;
		TextView quantityText;
		TextView amountText;
		ImageView iconImage;
		Button commentButton;
		Button cancelButton;
		Button payButton;
		/**
		 * position and orderId come from the latest bind and tell the click handlers which order
		 * the row shows now; a holder on a recycled view gets new values on every bind.
		 */
		int position;
		long orderId;
		// action of the pay button: 1 pay, 2 request end of customizing, 3 confirm end of customizing
		int actionType;
		/**
		 * Retrofit proxies for the two order endpoints, created once per holder from the shared
		 * RetrofitHelper adapter.
		 */
		OrderApi orderApi;
		AdviserOrderApi customizeApi;

		public OrderViewHolder(View itemView) {
			iconImage = (ImageView) itemView.findViewById(R.id.iconImage);
			nameText = (TextView) itemView.findViewById(R.id.nameText);
			statusText = (TextView) itemView.findViewById(R.id.statusText);
			describeText = (TextView) itemView.findViewById(R.id.describeText);
			typeText = (TextView) itemView.findViewById(R.id.typeText);
			categoryText = (TextView) itemView.findViewById(R.id.categoryText);
			priceText = (TextView) itemView.findViewById(R.id.priceText);
			quantityText = (TextView) itemView.findViewById(R.id.quantityText);
			amountText = (TextView) itemView.findViewById(R.id.amountText);
			commentButton = (Button) itemView.findViewById(R.id.commentButton);
			cancelButton = (Button) itemView.findViewById(R.id.cancelButton);
			payButton = (Button) itemView.findViewById(R.id.payButton);
			commentButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);
			payButton.setOnClickListener(this);
			orderApi = RetrofitHelper.getAdapter().create(OrderApi.class);
			customizeApi = RetrofitHelper.getAdapter().create(AdviserOrderApi.class);
		}

		public void bind(int position, Order order) {
			this.position = position;
			orderId = order.id;
			statusText.setText(Order.getStatusText(order.status));
			describeText.setText(order.describe);
			categoryText.setText(order.categoryName);
			if (order.module.equals("ServiceAdviser")) {
				typeText.setText("顾问服务");
			} else if (order.module.equals("UserAdviser")) {
				typeText.setText("私人顾问");
			} else if (order.module.equals("ServiceCustomize")) {
				typeText.setText("定制服务");
			}
			// The total uses order.amount, except for customize orders with priceType 6: there
			// order.price is the total and order.amount is shown as the deposit.
			float amountFee = order.amount;
			if (order.module.equals("ServiceCustomize")) {
				// Customize orders with a priceType other than 4 or 6 clear priceText and
				// quantityText here.
				if (order.priceType == 4) {
					// Red runs from index 5 to two characters before the end, covering the space
					// and the number between the five-character prefix and the two-character unit.
					// Price 300 gives "一次性付款 300晓币", length 11, so indexes 5 to 9 are red; %.0f
					// rounds, so 299.5 prints as 300.
					String priceText = String.format("一次性付款 %.0f晓币", order.price);
					Spannable span = new SpannableString(priceText);
					span.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_red)), 5, priceText
							.length() - 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					this.priceText.setText(span);
					quantityText.setText("");
				} else if (order.priceType == 6) {
					amountFee = order.price;
					if (order.extend != null && order.extend.deposit != null) {
						// Red runs from index 3, just after the three-character prefix, up to the
						// opening bracket. Amount 200 with deposit 20 gives "保证金200 (20％)", whose
						// "(" is at index 7, so "200 " is red.
						String priceText = String.format("保证金%.0f (%.0f％)", order.amount, order.extend.deposit);
						Spannable span = new SpannableString(priceText);
						span.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_red)), 3, priceText
								.indexOf("("), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						this.priceText.setText(span);
					} else {
						this.priceText.setText("");
					}
					if (order.extend != null && order.extend.segment != null) {
						// The segment count between the one-character prefix and the one-character
						// suffix is red: segment 3 gives "分3期" with index 1 to 2 red.
						String quantityText = String.format("分%s期", order.extend.segment);
						Spannable span = new SpannableString(quantityText);
						span.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_red)), 1, quantityText
								.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						this.quantityText.setText(span);
					} else {
						this.quantityText.setText("");
					}
				} else {
					this.priceText.setText("");
					quantityText.setText("");
				}
			} else {
				// For orders that are not customize orders, the cast drops the fraction, so price
				// 99.9 shows a red "99" followed by the price-type text, and quantity shows as "x
				// N".
				String priceText = "" + (int) order.price;
				Spannable span = new SpannableString(priceText + AdviserService.getPriceTypeText(order.priceType));
				span.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_red)), 0, priceText.length(),
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				this.priceText.setText(span);
				quantityText.setText("x " + order.quantity);
			}
			// The first span covers the whole total in the minor colour, and the second covers
			// index 2 up to two characters before the end. amountFee 150 gives "总额 ￥ 150晓币",
			// length 10, so " ￥ 150" falls in the second span.
			Spannable span = new SpannableString(String.format("总额 %s %.0f晓币", "￥", amountFee));

			span.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_minor_black)), 0, span.length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			span.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_red)), 2, span.length() - 2,
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			this.amountText.setText(span);

			// actionType is set only where payButton becomes visible; when the button is hidden
			// the old value stays, but no click can reach it.
			if (mType == TYPE_XIAOSI) {
				if (order.module.equals("ServiceCustomize")) {
					ImageUtils.displayResourceCropped(R.drawable.ic_customize_buy_small, iconImage, R.drawable.ic_customize_buy_small);
				} else {
					ImageUtils.displayResourceCropped(R.drawable.ic_buy_small, iconImage, R.drawable.ic_buy_small);
				}
				// For TYPE_XIAOSI, order.adviserUser.adviser must be present. For TYPE_GARRINO,
				// order.user is read instead.
				nameText.setText(order.adviserUser.adviser.name);
				// Status 1 shows cancel and pay, with pay opening the detail screen; status 12 on
				// a priceType 6 order shows one confirm-end button; every other status hides both.
				if (order.status == 1) {
					cancelButton.setVisibility(View.VISIBLE);
					payButton.setVisibility(View.VISIBLE);
					payButton.setText("付款");
					actionType = 1;
				} else if (order.status == 12 && order.priceType == 6) {
					cancelButton.setVisibility(View.GONE);
					payButton.setVisibility(View.VISIBLE);
					payButton.setText("确定完成");
					actionType = 3;
				} else {
					cancelButton.setVisibility(View.GONE);
					payButton.setVisibility(View.GONE);
				}
				// The appraise button appears only for status 5 orders that have no appraise yet.
				if (order.appraise == null && order.status == 5) {
					commentButton.setVisibility(View.VISIBLE);
				} else {
					commentButton.setVisibility(View.GONE);
				}
			} else {
				// This side never shows appraise or cancel. Only status 11 on a priceType 6 order
				// shows the request-end button, with actionType 2.
				commentButton.setVisibility(View.GONE);
				cancelButton.setVisibility(View.GONE);
				if (order.module.equals("ServiceCustomize")) {
					ImageUtils.displayResourceCropped(R.drawable.ic_customize_sell_small, iconImage, R.drawable.ic_customize_sell_small);
				} else {
					ImageUtils.displayResourceCropped(R.drawable.ic_sell_small, iconImage, R.drawable.ic_sell_small);
				}
				nameText.setText(order.user.uname);
				if (order.status == 11 && order.priceType == 6) {
					payButton.setVisibility(View.VISIBLE);
					payButton.setText("申请结束定制");
					actionType = 2;
				} else {
					payButton.setVisibility(View.GONE);
				}

			}
		}

		@Override
		public void onClick(View v) {
			// One listener serves all three buttons of the row and dispatches on the clicked
			// view's id.
			switch (v.getId()) {
			case R.id.payButton:
				onPayClick();
				break;
			case R.id.cancelButton:
				cancelOrder();
				break;
			case R.id.commentButton:
				openAppraise();
				break;
			default:
				break;
			}
		}

		/**
		 * The appraise and detail screens start for a result and so need an Activity; with any
		 * other context the click does nothing.
		 */
		private void openAppraise() {
			if (mContext instanceof Activity) {
				OrderAppraiseActivity.startForResult((Activity) mContext, orderId, 2);
			}
		}

		/**
		 * Dispatches on the actionType left by the latest bind: 1 opens the detail screen, while 2
		 * and 3 ask for confirmation before calling the server.
		 */
		private void onPayClick() {
			switch (actionType) {
			case 1:
				openDetail();
				break;
			case 2:
				showRequestEndDialog();
				break;
			case 3:
				showEndCustomizeDialog();
				break;
			default:
				break;
			}
		}

		private void openDetail() {
			if (mContext instanceof Activity) {
				OrderDetailActivity.startForResult((Activity) mContext, orderId, TYPE_XIAOSI, 1);
			}
		}

		/**
		 * Confirmation for the seller side. The sure button dismisses the dialog and asks the
		 * adviser-order API to finish customizing; the cancel button only dismisses the dialog.
		 */
		private void showRequestEndDialog() {
			final TzDialog dialog = new TzDialog(mContext);
			dialog.setContentView(R.layout.dialog_logout_prompt);
			dialog.show(Gravity.CENTER, -2, -2);

			TextView titleText = (TextView) dialog.findViewById(R.id.titleText);
			titleText.setText("确认申请结束定制吗？");

			dialog.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The order id and position are copied at confirmation, so the refresh targets
					// this order even if the holder is rebound to another row while the request
					// runs.
					final long id = orderId;
					final int pos = position;
					customizeApi.finishCustomizing(orderId, new SingleRequest(), new Callback<Object>() {
						@Override
						public void success(Object o, Response response) {
							refreshAfterRequestEnd(id, pos);
						}

						@Override
						public void failure(RetrofitError error) {
							RetrofitHelper.handleError(error);
							hideProgress2();
						}
					});
				}
			});

			dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}

		/**
		 * Confirmation for the buyer side; a successful finish refreshes through
		 * refreshAfterCancel, which fetches the order again from the order API.
		 */
		private void showEndCustomizeDialog() {
			final TzDialog dialog = new TzDialog(mContext);
			dialog.setContentView(R.layout.dialog_logout_prompt);
			dialog.show(Gravity.CENTER, -2, -2);

			TextView titleText = (TextView) dialog.findViewById(R.id.titleText);
			titleText.setText("确认结束定制吗？");

			dialog.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					final long id = orderId;
					final int pos = position;
					orderApi.finishCustomizeOrder(orderId, new SingleRequest(), new Callback<Object>() {
						@Override
						public void success(Object o, Response response) {
							refreshAfterCancel(id, pos);
						}

						@Override
						public void failure(RetrofitError error) {
							RetrofitHelper.handleError(error);
							hideProgress2();
						}
					});
				}
			});

			dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}

		/**
		 * Cancels at once with no confirmation dialog. The progress shown here is hidden once the
		 * refresh completes, or when either call fails.
		 */
		private void cancelOrder() {
			showProgress2();
			final long id = orderId;
			final int pos = position;
			orderApi.cancelOrder(orderId, new SingleRequest(), new Callback<Object>() {
				@Override
				public void success(Object o, Response response) {
					refreshAfterCancel(id, pos);
				}

				@Override
				public void failure(RetrofitError error) {
					RetrofitHelper.handleError(error);
					hideProgress2();
				}
			});
		}

		/**
		 * setItem replaces the list entry so later getView calls show the fetched order. bind
		 * updates the visible row at once if it still shows that order.
		 */
		private void refreshAfterCancel(final long id, final int pos) {
			orderApi.getOrder(id, new Callback<Order>() {
				@Override
				public void success(Order order, Response response) {
					setItem(pos, order);
					if (orderId == id && position == pos) {
						bind(pos, order);
					}
					// Progress is hidden whichever way the fetch ends.
					hideProgress2();
				}

				@Override
				public void failure(RetrofitError error) {
					RetrofitHelper.handleError(error);
					hideProgress2();
				}
			});
		}

		/**
		 * The same refresh as refreshAfterCancel, but it reads the order through the adviser-order
		 * API.
		 */
		private void refreshAfterRequestEnd(final long id, final int pos) {
			customizeApi.getOrder(id, new Callback<Order>() {
				@Override
				public void success(Order order, Response response) {
					setItem(pos, order);
					if (orderId == id && position == pos) {
						bind(pos, order);
					}
					hideProgress2();
				}

				@Override
				public void failure(RetrofitError error) {
					RetrofitHelper.handleError(error);
					hideProgress2();
				}
			});
		}

		/**
		 * Progress appears only when the hosting context is a BaseActivity; with any other context
		 * these calls do nothing.
		 */
		private void showProgress2() {
			if (mContext instanceof BaseActivity) {
				((BaseActivity) mContext).showProgress();
			}
		}

		private void hideProgress2() {
			if (mContext instanceof BaseActivity) {
				((BaseActivity) mContext).hideProgress();
			}
		}

	}

}
