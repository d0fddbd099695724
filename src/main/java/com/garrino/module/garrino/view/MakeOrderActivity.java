/*
 * Lets the user create or edit a paid service offer attached to a Question, starting from intent
 * extras. When a non-zero service id arrives, initData fetches that service and
 * initViewWithService overwrites the form fields that were prefilled from the question. Saving
 * validates the total and, for installments, the deposit ratio and period count. It then builds an
 * AdviserService with a single price entry and sends it to the add endpoint when the id is 0, or
 * to the update endpoint otherwise. On success it returns RESULT_OK to the caller and closes.
 */
package com.garrino.module.garrino.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garrino.app.base.util.ThreadPoolManager;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.util.ToastUtil;
import com.garrino.app.widget.EditItemView;
import com.garrino.module.common.api.AdviserApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.AdviserService;
import com.garrino.module.common.model.Question;
import com.garrino.xiaosi.R;

import java.math.BigDecimal;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MakeOrderActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {
    /**
     * Extra keys shared by startForResult, which writes them, and getIntentData, which reads them,
     * so both must use the same keys and types.
     */
    public static final String EXTRA_GARRINO_SERVICE_ID = "extra_garrino_service_id";
    public static final String EXTRA_QUESTION = "extra_question";
    public static final String EXTRA_ANSWER_CONTENT ="extra_answer_content";
    public static final String EXTRA_DIRECT = "extra_direct";
    /**
     * 0 means create mode; any other value makes initData load the existing service and makes
     * saving call update instead of add.
     */
    private long mServiceId;

    private EditText mBriefEdit, mMoneyEdit;
    private Button saveButton;
    private RadioGroup mPayTypeGroup;
    private RadioButton mPayTypeOnceRadio, mPayTypeInstallmentRadio;
    private EditText mPeriodNumberEdit, mPromiseMoneyEdit;
    private ViewGroup mInstallmentLayout;
    private AdviserApi mGarrinoAccountService;
    private EditItemView mServiceTitle;
    private Question mQuestion;
    private boolean mIsDirect;
    private String mAnswerContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_make_order);
    }

    /**
     * An exception while reading extras is only printed and leaves the fields at their defaults. A
     * missing question is handed to onDataException because initView and saving both dereference
     * mQuestion.
     */
    private void getIntentData() {
        try {
            mServiceId = getIntent().getLongExtra(EXTRA_GARRINO_SERVICE_ID, 0);
            mQuestion = (Question) getIntent().getSerializableExtra(EXTRA_QUESTION);
            mAnswerContent = getIntent().getStringExtra(EXTRA_ANSWER_CONTENT);
            mIsDirect = getIntent().getBooleanExtra(EXTRA_DIRECT, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mQuestion == null) {
            onDataException();
        }
    }

    @Override
    protected void initView() {
        mServiceTitle = (EditItemView) findViewById(R.id.serviceTitle);
        mBriefEdit = (EditText) findViewById(R.id.briefEdit);
        mMoneyEdit = (EditText) findViewById(R.id.moneyEdit);
        mPayTypeGroup = (RadioGroup) findViewById(R.id.payTypeGroup);
        mInstallmentLayout = (ViewGroup) findViewById(R.id.installmentLayout);
        mPromiseMoneyEdit = (EditText) findViewById(R.id.promiseMoneyEdit);
        mPeriodNumberEdit = (EditText) findViewById(R.id.periodNumberEdit);
        mPayTypeOnceRadio = (RadioButton) findViewById(R.id.payTypeOnceRadio);
        mPayTypeInstallmentRadio = (RadioButton) findViewById(R.id.payTypeInstallmentRadio);

        saveButton = (Button) findViewById(R.id.saveButton);
        saveButton.setOnClickListener(this);
        // Because the group listener is registered here, later setChecked calls from
        // initViewWithService also show or hide the installment layout.
        mPayTypeGroup.setOnCheckedChangeListener(this);
        mServiceTitle.setEditText(mQuestion.title);
        // The price is shown with two decimals, so a question price of 12.5 appears as "12.50".
        mMoneyEdit.setText(String.format("%.2f", mQuestion.price));
        mBriefEdit.setText(mQuestion.content);
    }

    @Override
    protected void initData() {
        showBackBtn(true);
        setTitleText(R.string.title_activity_make_order);
        mGarrinoAccountService = RetrofitHelper.getAdapter().create(AdviserApi.class);
        // In create mode the form keeps the values taken from the question and nothing is fetched.
        if (mServiceId != 0) {
            loadService();
        }
    }

    private void loadService() {
        // The progress indicator shown here is hidden by both the success and failure callbacks in
        // getService.
        showProgress();
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                getService();
            }
        });
    }

    private void getService() {
        mGarrinoAccountService.getAdviserService(mServiceId, new Callback() {
            @Override
            public void success(Object o, Response response) {
                handleService((AdviserService) o, response);
            }

            public void handleService(AdviserService adviserService, Response response) {
                hideProgress();
                initViewWithService(adviserService);
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleError(error);
                hideProgress();
            }
        });
    }

    /**
     * Only the first priceList entry is used. Type 6 selects installments and fills the deposit
     * and period fields when they are non-null, and any other type selects one-off payment. The
     * service's title and summary replace the ones taken from the question.
     */
    private void initViewWithService(AdviserService adviserService) {
        if (adviserService.priceList != null) {
            AdviserService.Price price = adviserService.priceList.get(0);
            if (price.priceType == 6) {
                mPayTypeInstallmentRadio.setChecked(true);
                if (price.deposit != null) {
                    mPromiseMoneyEdit.setText(price.deposit + "");
                }
                if (price.segment != null) {
                    mPeriodNumberEdit.setText(price.segment + "");
                }
            } else {
                mPayTypeOnceRadio.setChecked(true);
            }
            mMoneyEdit.setText(String.format("%.2f", price.price));
        }
        mServiceTitle.setEditText(adviserService.title);
        mBriefEdit.setText(adviserService.summary);
    }

    /**
     * A serviceId of 0 opens the screen in create mode. The caller gets RESULT_OK through
     * onActivityResult only after a successful save.
     */
    public static void startForResult(Activity activity, Long serviceId, Question question, String answerContent, boolean direct, int requestCode) {
        Intent intent = new Intent(activity, MakeOrderActivity.class);
        intent.putExtra(EXTRA_GARRINO_SERVICE_ID, serviceId);
        intent.putExtra(EXTRA_QUESTION, question);
        intent.putExtra(EXTRA_ANSWER_CONTENT, answerContent);
        intent.putExtra(EXTRA_DIRECT, direct);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.saveButton:
                onSaveButtonClick();
                break;
        }
    }

    /**
     * Each validation failure shows a dialog and returns before showProgress, so no request is
     * sent until every check passes.
     */
    private void onSaveButtonClick() {
        String moneyText = mMoneyEdit.getText().toString().trim();
        if (moneyText.length() == 0) {
            new AlertDialog.Builder(this).setMessage("请输入任务总额").setPositiveButton("好的", null).show();
            return;
        }

        float money;
        try {
            // The amount is truncated, not rounded, to two decimals, so "12.349" becomes 12.34.
            // Text such as "abc" throws NumberFormatException and shows the invalid-total dialog.
            money = new BigDecimal(moneyText).setScale(2, BigDecimal.ROUND_DOWN).floatValue();
        } catch (NumberFormatException e) {
            new AlertDialog.Builder(this).setMessage("请输入正确的任务总额").setPositiveButton("好的", null).show();
            return;
        }

        // 4: one-off payment, 6: installments
        int priceType;
        if (mPayTypeOnceRadio.isChecked()) {
            priceType = 4;
        } else {
            priceType = 6;
        }

        // A one-off payment sends 0 for both deposit and segment.
        int promiseMoney = 0;
        int periodNumber = 0;

        if (priceType == 6) {
            // Both installment fields are checked for emptiness first, and only then is each one
            // parsed.
            if (mPeriodNumberEdit.getText().toString().trim().length() == 0) {
                new AlertDialog.Builder(this).setMessage("请输入分期数").setPositiveButton("好的", null).show();
                return;
            }

            String promiseMoneyText = mPromiseMoneyEdit.getText().toString().trim();
            if (promiseMoneyText.length() == 0) {
                new AlertDialog.Builder(this).setMessage("请输入保证金").setPositiveButton("好的", null).show();
                return;
            }

            try {
                promiseMoney = Integer.valueOf(promiseMoneyText);
            } catch (NumberFormatException e) {
                new AlertDialog.Builder(this).setMessage("请输入正确的保证金比例").setPositiveButton("好的", null).show();
                return;
            }
            // The deposit is a whole-number percentage, so "30" passes while "0" and "150" are
            // rejected.
            if (promiseMoney <= 0 || promiseMoney > 100) {
                new AlertDialog.Builder(this).setMessage("请输入正确的保证金比例").setPositiveButton("好的", null).show();
                return;
            }

            try {
                periodNumber = Integer.valueOf(mPeriodNumberEdit.getText().toString().trim());
            } catch (NumberFormatException e) {
                new AlertDialog.Builder(this).setMessage("请输入正确的分期数").setPositiveButton("好的", null).show();
                return;
            }
        }

        showProgress();

        AdviserService adviserService = new AdviserService();
        adviserService.questionId = mQuestion.id;
        adviserService.title = mServiceTitle.getEditText();
        adviserService.summary = mBriefEdit.getText().toString();
        AdviserService.Price price = new AdviserService.Price();
        price.priceType = priceType;
        price.price = money;
        price.deposit = promiseMoney;
        price.segment = periodNumber;
        adviserService.priceList.add(price);
        // Only a direct question carries the answer text passed in through the intent.
        if (mIsDirect) {
            adviserService.questionDirect = true;
            adviserService.questionDirectAnswer = mAnswerContent;
        }

        if (mServiceId == 0) {
            mGarrinoAccountService.addAdviserService(adviserService, new Callback() {
                @Override
                public void success(Object o, Response response) {
                    handleService((AdviserService) o, response);
                }

                // The returned service is not read. Success only confirms the save and hands
                // RESULT_OK back to the caller.
                public void handleService(AdviserService adviserService, Response response) {
                    hideProgress();
                    ToastUtil.show("保存成功");
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void failure(RetrofitError error) {
                    RetrofitHelper.handleError(error);
                    hideProgress();
                }
            });
        } else {
            mGarrinoAccountService.updateAdviserService(mServiceId, adviserService, new Callback<Object>() {
                @Override
                public void success(Object o, Response response) {
                    hideProgress();
                    ToastUtil.show("保存成功");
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

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any checked id other than the one-off radio shows the installment fields.
        if (checkedId == R.id.payTypeOnceRadio) {
            mInstallmentLayout.setVisibility(View.GONE);
        } else {
            mInstallmentLayout.setVisibility(View.VISIBLE);
        }
    }

}
