/*
 * A payment-method picker that inflates a radio group into this RelativeLayout. It can hide the
 * platform option, styles each radio's two-line label and checks the first visible radio. It turns
 * the checked radio's id into a numeric pay type code.
 */
package com.garrino.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.garrino.xiaosi.R;

public class PayRadioSelectView extends RelativeLayout {

	/**
	 * Returned by getSelectedPayType when no radio with a known id is checked.
	 */
	public static final int PAY_TYPE_NOT_SELECTED = -1;

	private RadioGroup mPayGroup;
	private boolean isIncludePlatformRadio;

	public int getSelectedPayType() {
		int payType = PAY_TYPE_NOT_SELECTED;
		// Platform, Alipay, WeChat and bank radios map to 1 to 4. No checked radio, or an id not
		// listed here, gives PAY_TYPE_NOT_SELECTED.
		switch (mPayGroup.getCheckedRadioButtonId()) {
		case R.id.payTypePlatformRadio:
			payType = 1;
			break;
		case R.id.payTypeAlipayRadio:
			payType = 2;
			break;
		case R.id.payTypeWeixinRadio:
			payType = 3;
			break;
		case R.id.payTypeBankRadio:
			payType = 4;
			break;
		}
		return payType;
	}

	public PayRadioSelectView(Context context) {
		this(context, null);
	}

	public PayRadioSelectView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PayRadioSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PayRadioSelectView, 0, 0);
		// The platform radio is included unless the attribute says false.
		isIncludePlatformRadio = a.getBoolean(0, true);
		a.recycle();
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.include_pay_radio_select, this, true);
		mPayGroup = (RadioGroup) findViewById(R.id.payGroup);
		
		// The platform radio's bottom line is hidden along with it. This must happen before
		// initRadioButtonText, whose default check skips hidden radios.
		if (!isIncludePlatformRadio) {
			findViewById(R.id.payTypePlatformRadio).setVisibility(View.GONE);
			findViewById(R.id.platformRadioBottomLine).setVisibility(View.GONE);
		}
		
		initRadioButtonText();
	}

	private void initRadioButtonText() {
		boolean setDefault = true;
		RadioButton radioButton;
		// Each radio's text must contain a newline. Text before the first one gets RadioFirstLine
		// and the rest RadioSecondLine; for "Alipay\nFast" the spans are 0 to 6 and 6 to 11.
		// Without a newline, indexOf gives -1 and the span range is invalid.
		for (int i = 0; i < mPayGroup.getChildCount(); i++) {
			View child = mPayGroup.getChildAt(i);
			if (child instanceof RadioButton) {
				radioButton = (RadioButton) child;
				String text = radioButton.getText().toString();
				Spannable spannable = new SpannableString(text);
				spannable.setSpan(new TextAppearanceSpan(getContext(), R.style.RadioFirstLine), 0, text.indexOf("\n"),
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				spannable.setSpan(new TextAppearanceSpan(getContext(), R.style.RadioSecondLine), text.indexOf("\n"),
						text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				radioButton.setText(spannable);
				// check the first visible radio button by default
				if (setDefault && radioButton.getVisibility() == View.VISIBLE) {
					radioButton.setChecked(true);
					setDefault = false;
				}
			}
		}
	}
}
