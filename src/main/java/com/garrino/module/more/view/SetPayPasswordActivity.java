/*
 * Lets the user set a pay password by entering it twice. The OK click checks that the first entry
 * is non-empty and that both entries match. It then encrypts the password for the current user and
 * sends it to setPayPassword. On success it shows a toast, sets RESULT_OK for callers using
 * startForResult, and finishes. On failure it hands the error to RetrofitHelper and stays open.
 */
package com.garrino.module.more.view;

import android.text.TextUtils;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.util.StringUtils;
import com.garrino.app.util.ToastUtil;
import com.garrino.app.widget.EditItemView;
import com.garrino.module.common.api.UserApi;
import com.garrino.module.common.core.AesHelper;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.SingleRequest;
import com.garrino.xiaosi.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 说明：设置支付密码
 */
public class SetPayPasswordActivity extends BaseActivity implements View.OnClickListener {

    private UserApi mUserService;

    private EditItemView mPasswordItem;
    private EditItemView mPasswordAgainItem;
    private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pay_password);
    }

    @Override
    protected void initView() {
        mPasswordItem = (EditItemView) findViewById(R.id.passwordItem);
        mPasswordAgainItem = (EditItemView) findViewById(R.id.passwordAgainItem);
        okButton = (Button) findViewById(R.id.okButton);

        okButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        showBackBtn(true);
        setTitleText(R.string.title_activity_set_pay_password);
        mUserService = RetrofitHelper.getAdapter().create(UserApi.class);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, SetPayPasswordActivity.class));
    }

    public static void startForResult(Activity context, int requestCode) {
        context.startActivityForResult(new Intent(context, SetPayPasswordActivity.class), requestCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.okButton:
                onOkButtonClick();
                break;
            default:
                break;
        }
    }

    private void onOkButtonClick() {
        // Unlike PayPasswordDialog, the text is not trimmed, so spaces count as part of the
        // password.
        String password = mPasswordItem.getEditText();
        if (TextUtils.isEmpty(password)) {
            new AlertDialog.Builder(this)
                    .setMessage("请输入密码")
                    .setPositiveButton("好的", null)
                    .show();
        } else if (!mPasswordItem.getEditText().equals(mPasswordAgainItem.getEditText())) {
            new AlertDialog.Builder(this)
                    .setMessage("两次密码输入不一致，请重新输入")
                    .setPositiveButton("好的", null)
                    .show();
        } else {
            showProgress();
            SingleRequest request = new SingleRequest();
            // Uses the same encryptForCurrentUser call that PayPasswordDialog applies before
            // checkPayPassword.
            request.password = AesHelper.encryptForCurrentUser(mPasswordItem.getEditText());
            mUserService.setPayPassword(request, new Callback<Object>() {
                @Override
                public void success(Object o, Response response) {
                    hideProgress();
                    ToastUtil.show("设置支付密码成功");
                    // RESULT_OK lets a caller that used startForResult know the password is now
                    // set.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void failure(RetrofitError error) {
                    // On failure the screen stays open with the entries kept, so the user can
                    // retry.
                    hideProgress();
                    RetrofitHelper.handleError(error);
                }
            });
        }
    }
}
