/*
 * Collects a bank type, account holder name and card number and submits them as a BankCardRequest
 * through FinanceApi, returning RESULT_OK to the caller on success. The bank type field opens a
 * popup list of common banks read from the local dictionary database; choosing one writes the
 * bank's name as the field's text and its code as the field's tag. onOkButtonClick reads that tag
 * back as the request type and the other two fields as trimmed text. The OK button is bound to all
 * three inputs through ButtonStateBinder.
 */
package com.garrino.module.more.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garrino.app.application.APP;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.database.DictDao;
import com.garrino.app.util.ButtonStateBinder;
import com.garrino.app.util.ToastUtil;
import com.garrino.module.common.api.FinanceApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.BankCardRequest;
import com.garrino.module.common.model.WheelItem;
import com.garrino.module.more.core.CategoryMenuAdapter;
import com.garrino.xiaosi.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 添加银行卡
 */
public class AddBankCardActivity extends BaseActivity implements View.OnClickListener {

    private EditText mBankTypeEdit;
    private EditText mAccountEdit;
    private EditText mBankCardEdit;
    private TextView mDescribeText;
    private Button okButton;

    /**
     * Created in initData and used only by onOkButtonClick.
     */
    private FinanceApi mUserFinanceService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_card);
    }

    @Override
    protected void initView() {
        mBankTypeEdit = (EditText) findViewById(R.id.bankTypeEdit);
        mAccountEdit = (EditText) findViewById(R.id.accountEdit);
        mBankCardEdit = (EditText) findViewById(R.id.bankCardEdit);
        mDescribeText = (TextView) findViewById(R.id.describeText);
        okButton = (Button) findViewById(R.id.okButton);
        mBankTypeEdit.setOnClickListener(this);
        okButton.setOnClickListener(this);
        ButtonStateBinder.bind(okButton, mBankTypeEdit, mAccountEdit, mBankCardEdit);
    }

    @Override
    protected void initData() {
        showBackBtn(true);
        setTitleText(R.string.title_activity_add_bank_card);
        mUserFinanceService = RetrofitHelper.getAdapter().create(FinanceApi.class);
    }

    /**
     * The caller gets RESULT_OK for this request code only after the card was added.
     */
    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, AddBankCardActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bankTypeEdit:
                onBankTypeEditClick();
                break;
            case R.id.okButton:
                onOkButtonClick();
                break;
        }
    }

    private void onBankTypeEditClick() {
        final ListPopupWindow popup = new ListPopupWindow(this);
        // The popup is anchored to the field's parent view rather than to the field itself.
        popup.setAnchorView((View)mBankTypeEdit.getParent());
        List<WheelItem> items = new ArrayList<>();
        try {
            // On a database error the list stays empty and the popup opens with no entries.
            items.addAll(DictDao.getCommonBanks());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        final CategoryMenuAdapter adapter = new CategoryMenuAdapter(APP.getInstance(), R.layout.item_list_menu, items);
        popup.setAdapter(adapter);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    popup.dismiss();
                    // The position maps straight to the adapter's items, which are the bank
                    // entries loaded above.
                    WheelItem item = (WheelItem) adapter.getItem(position);
                    mBankTypeEdit.setText(item.name);
                    // The code is stored as an Integer tag because onOkButtonClick casts the tag
                    // to Integer to fill request.type.
                    mBankTypeEdit.setTag(Integer.valueOf(item.code));
                }
            }
        });
        popup.show();
    }

    private void onOkButtonClick() {
        BankCardRequest request = new BankCardRequest();
        // When no bank was picked from the popup the tag is null, so type is null too.
        request.type = (Integer) mBankTypeEdit.getTag();
        // Name and card number are trimmed, so surrounding spaces are not sent.
        request.name = mAccountEdit.getText().toString().trim();
        request.no = mBankCardEdit.getText().toString().trim();
        mUserFinanceService.addBankCard(request, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                hideProgress();
                ToastUtil.show("添加银行卡成功");
                // The result is set before finish so the caller sees RESULT_OK.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgress();
                // On failure the screen stays open with the entered values kept.
                RetrofitHelper.handleError(error);
            }
        });
    }
}
