/*
 * Shows the pay-password menu with two entries. One opens the screen for changing the pay
 * password; the other starts the first step of recovering it. Both entries are found in initView
 * and routed by view id through the shared onClick.
 */
package com.garrino.module.more.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.widget.SettingItemView;
import com.garrino.xiaosi.R;

/**
 * 支付密码中心
 */
public class PayPasswordActivity extends BaseActivity implements View.OnClickListener {
	private SettingItemView mModifyPasswordItem;
	private SettingItemView mFindPasswordItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_password);
	}

	@Override
	protected void initView() {
		mModifyPasswordItem = (SettingItemView) findViewById(R.id.modifyPasswordItem);
		mFindPasswordItem = (SettingItemView) findViewById(R.id.findPasswordItem);
		mModifyPasswordItem.setOnClickListener(this);
		mFindPasswordItem.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		showBackBtn(true);
		setTitleText(R.string.title_activity_pay_password);
	}

	public static void start(Context context) {
		Intent intent = new Intent(context, PayPasswordActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Clicks from any view other than the two entries are ignored.
		switch (v.getId()) {
		case R.id.modifyPasswordItem:
			ChangePayPasswordActivity.start(this);
			break;
		case R.id.findPasswordItem:
			FindPayPasswordFirstStepActivity.start(this);
			break;
		default:
			break;
		}
	}
}
