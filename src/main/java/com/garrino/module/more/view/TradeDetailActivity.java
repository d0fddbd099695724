/*
 * Shows one trade record, looked up by the id passed in the intent. The id is read in onCreate,
 * the FinanceApi service is built in initData, and the fetch is queued on the shared thread pool.
 * When the fetch succeeds, the record's status, signed amount, optional first line, memo and
 * formatted time are written into the views. On failure, the error goes to RetrofitHelper. The
 * progress indicator is hidden on both paths.
 */
package com.garrino.module.more.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrino.app.base.util.ThreadPoolManager;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.module.common.api.FinanceApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.TradeRecord;
import com.garrino.xiaosi.R;

import hirondelle.date4j.DateTime;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TradeDetailActivity extends BaseActivity {
    public static final String EXTRA_TRADE_RECORD_ID = "extra_trade_record_id";
    private TextView mStatusText;
    private TextView mMoneyText;
    private FinanceApi mUserFinanceService;
    /**
     * The value -1 marks a missing id, because getIntentData uses it as the getLongExtra default.
     */
    private long mTradeRecordId;
    private TextView mFirstLineDescribe;
    private TextView mFirstLineText;
    private TextView mReasonText;
    private TextView mTimeText;
    private ViewGroup mFirstLineLayout;
    private View mFirstLineSeperator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_trade_detail);
    }

    /**
     * getLongExtra returns -1 when the extra is absent, and that value is passed on to
     * onDataException instead of being used for a request.
     */
    private void getIntentData() {
        try {
            mTradeRecordId = getIntent().getLongExtra(EXTRA_TRADE_RECORD_ID, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mTradeRecordId == -1) {
            onDataException();
        }
    }

    @Override
    protected void initView() {
        mStatusText = (TextView) findViewById(R.id.statusText);
        mMoneyText = (TextView) findViewById(R.id.moneyText);
        mFirstLineDescribe = (TextView) findViewById(R.id.firstLineDescribe);
        mFirstLineText = (TextView) findViewById(R.id.firstLineText);
        mReasonText = (TextView) findViewById(R.id.reasonText);
        mTimeText = (TextView) findViewById(R.id.timeText);
        mFirstLineLayout = (ViewGroup) findViewById(R.id.firstLineLayout);
        mFirstLineSeperator = findViewById(R.id.firstLineSeperator);
    }

    @Override
    protected void initData() {
        showBackBtn(true);
        setTitleText(R.string.title_activity_trade_detail);
        // The service must exist before loadTradeDetail, because getDetail calls it from the pool
        // thread.
        mUserFinanceService = RetrofitHelper.getAdapter().create(FinanceApi.class);
        loadTradeDetail();
    }

    public static void start(Context context, long tradeRecordId) {
        Intent intent = new Intent(context, TradeDetailActivity.class);
        intent.putExtra(EXTRA_TRADE_RECORD_ID, tradeRecordId);
        context.startActivity(intent);
    }

    private void loadTradeDetail() {
        // The progress indicator is shown before the task is queued, and only the callbacks in
        // getDetail hide it.
        showProgress();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                getDetail();
            }
        };

        ThreadPoolManager.getInstance().execute(task);
    }

    private void getDetail() {
        // The callback is raw, so success casts the body to TradeRecord; the cast assumes
        // getTradeRecord produces that type. The success and failure paths both hide the progress
        // indicator.
        mUserFinanceService.getTradeRecord(mTradeRecordId, new Callback() {

            @Override
            public void success(Object o, Response response) {
                onTradeRecordLoaded((TradeRecord) o, response);
            }

            public void onTradeRecordLoaded(TradeRecord record, Response response) {
                hideProgress();
                initWithTradeRecord(record);
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleError(error);
                hideProgress();
            }
        });
    }

    private void initWithTradeRecord(TradeRecord record) {
        // Positive amounts get an explicit plus sign, and zero or negative amounts keep their own
        // sign. For example, 12.5 gives "+12.50", -3 gives "-3.00" and 0 gives "0.00".
        mStatusText.setText(TradeRecord.getStatusText(record.status));
        if (record.money > 0) {
            mMoneyText.setText(String.format("+%.2f", record.money));
        } else {
            mMoneyText.setText(String.format("%.2f", record.money));
        }

        // The first line and its separator are hidden when extend is null, its header is null, or
        // the header is empty. Otherwise the header is the label and the title is the value.
        if (record.extend == null || record.extend.header == null || record.extend.header.isEmpty()) {
            mFirstLineLayout.setVisibility(View.GONE);
            mFirstLineSeperator.setVisibility(View.GONE);
        } else {
            mFirstLineLayout.setVisibility(View.VISIBLE);
            mFirstLineSeperator.setVisibility(View.VISIBLE);
            mFirstLineDescribe.setText(record.extend.header);
            mFirstLineText.setText(record.extend.title);
        }

        mReasonText.setText(record.memo);
        // The record time goes through date4j's DateTime and is shown with the pattern below.
        DateTime time = new DateTime(record.time);
        mTimeText.setText(time.format("YYYY-MM-DD hh:mm"));

    }

}
