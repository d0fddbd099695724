/*
 * Shows one month's trade records as a header with pay and income totals above a tabbed pager of
 * record lists. The month is held in mYear and mMonth (month 1-based), and every request date is
 * derived from these two fields. initData selects the current month and calls loadFinance, which
 * fetches that month's summary from a pool thread. Only when the summary succeeds are the totals
 * shown and the existing list fragments pointed at the new dates and refreshed. Choosing a month
 * in the dialog updates the fields and repeats the load, and the radio group picks the visible
 * page.
 */
package com.garrino.module.more.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garrino.app.base.util.ThreadPoolManager;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.module.common.api.FinanceApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.UserFinance;
import com.garrino.xiaosi.R;

import java.util.Calendar;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TradeRecordTabActivity extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private ViewPager mTabPager;
	private TabPagerAdapter mAdapter;
	private RadioGroup tabs;
	private TextView mYearText;
	private TextView mMonthText;
	private ViewGroup mMonthSelectLayout;
	private TextView mPayTotalText;
	private TextView mIncomeTotalText;

	/**
	 * Year and 1-based month of the period shown. Calendar and DatePickerDialog count months from
	 * 0, so the value is shifted by one wherever it crosses to them.
	 */
	private int mYear;
	private int mMonth;
	/**
	 * Builds year-month-day with the month and day zero-padded; this is the form sent for both the
	 * start and the end date.
	 */
	private static final String REQUEST_DATE_FORMAT = "%d-%02d-%02d";
	private FinanceApi mFinanceService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trade_record_tab);
	}

	@Override
	protected void initView() {
		mTabPager = (ViewPager) findViewById(R.id.mainViewPager);
		tabs = (RadioGroup) findViewById(R.id.tabs);
		tabs.setOnCheckedChangeListener(this);

		mYearText = (TextView) findViewById(R.id.yearText);
		mMonthText = (TextView) findViewById(R.id.monthText);
		mPayTotalText = (TextView) findViewById(R.id.payTotalText);
		mIncomeTotalText = (TextView) findViewById(R.id.incomeTotalText);
		mMonthSelectLayout = (ViewGroup) findViewById(R.id.monthSelectLayout);
		mMonthSelectLayout.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		showBackBtn(true);
		setTitleText(R.string.title_activity_trade_record_tab);
		mAdapter = new TabPagerAdapter(getSupportFragmentManager());
		mTabPager.setAdapter(mAdapter);
		mFinanceService = RetrofitHelper.getAdapter().create(FinanceApi.class);
		mYear = Calendar.getInstance().get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so one is added to keep mMonth in the range 1..12.
		mMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
		updateYearAndMonthView();
		loadFinance();
	}

	private void updateYearAndMonthView() {
		// Concatenating with an empty string turns the year into text. Passing the bare int would
		// call the setText overload that expects a string resource id.
		mYearText.setText("" + mYear);
		mMonthText.setText(String.format("%02d", mMonth));
	}

	private void loadFinance() {
		showProgress();
		// The progress indicator is shown on the calling thread before the summary request is
		// issued from a pool thread.
		ThreadPoolManager.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				getFinance();
			}
		});
	}

	/**
	 * Always day 1 of the selected month. For example, month 4 gives a string ending in -04-01.
	 */
	private String getStartDate() {
		return String.format(REQUEST_DATE_FORMAT, mYear, mMonth, 1);
	}

	private String getEndDate() {
		Calendar calendar = Calendar.getInstance();
		// start from the first day so a shorter month does not roll over
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, mYear);
		calendar.set(Calendar.MONTH, mMonth - 1);
		// getActualMaximum gives the length of the selected month, so the range covers the whole
		// month. For example, month 4 gives 30, and month 2 gives 28 or 29 depending on the year.
		int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		return String.format(REQUEST_DATE_FORMAT, mYear, mMonth, maxDay);
	}

	private void getFinance() {
		// Both dates are recomputed from mYear and mMonth when the call is made. The callback
		// reports back through success or failure.
		mFinanceService.getFinanceSummary(getStartDate(), getEndDate(),
				new Callback<UserFinance>() {

					@Override
					public void success(UserFinance userFinance, Response response) {
						initViewWithFinance(userFinance);
						hideProgress();
						// Fragments are moved to the new month only after the summary succeeds. On
						// failure they keep their previous dates.
						refreshTradeListFragments();
					}

					@Override
					public void failure(RetrofitError error) {
						hideProgress();
						RetrofitHelper.handleErrorWithMessage(error, "请求数据失败，请重试！");
					}
				});
	}

	private void refreshTradeListFragments() {
		// Only the fragments the manager currently holds are updated, and null entries in the list
		// are skipped. Pages created later get the month through getItem, which reads the same
		// fields.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		for (Fragment fragment : fragments) {
			TradeRecordFragment recordFragment = (TradeRecordFragment) fragment;
			if (recordFragment != null) {
				recordFragment.setStartDate(getStartDate());
				recordFragment.setEndDate(getEndDate());
				recordFragment.refresh();
			}
		}
	}

	private void initViewWithFinance(UserFinance userFinance) {
		mPayTotalText.setText(String.format("%.2f", userFinance.pay));
		mIncomeTotalText.setText(String.format("%.2f", userFinance.income));
	}

	public static void start(Context ctx) {
		Intent intent = new Intent(ctx, TradeRecordTabActivity.class);
		ctx.startActivity(intent);
	}

	class TabPagerAdapter extends FragmentStatePagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// One page for each radio button in the tab group.
			return tabs.getChildCount();
		}

		@Override
		public Fragment getItem(int position) {
			// position selects which record list the page shows. The dates come from the month
			// selected when the page is created.
			return TradeRecordFragment.newInstance(position, getStartDate(),
					getEndDate());
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Radio ids tab1 to tab4 map to pages 0 to 3. Any other id leaves the pager unchanged.
		switch (checkedId) {
		case R.id.tab1:
			mTabPager.setCurrentItem(0);
			break;
		case R.id.tab2:
			mTabPager.setCurrentItem(1);
			break;
		case R.id.tab3:
			mTabPager.setCurrentItem(2);
			break;
		case R.id.tab4:
			mTabPager.setCurrentItem(3);
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.monthSelectLayout:
			onMonthSelectLayoutClick();
			break;
		}
	}

	private void onMonthSelectLayoutClick() {
		// The picker opens on the current selection with day 1. The day the user picks is ignored,
		// because only the year and month are kept.
		DatePickerDialog dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker picker, int year, int month,
							int dayOfMonth) {
						mYear = year;
						// Converts the picker's 0-based month back to 1..12 before the reload.
						mMonth = month + 1;
						updateYearAndMonthView();
						loadFinance();
					}
				}, mYear, mMonth - 1, 1);
		dialog.show();
	}

}
