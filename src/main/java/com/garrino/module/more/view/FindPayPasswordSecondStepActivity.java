/*
 * Second step of a payment-password reset. It reads the new password, encrypts it with
 * AesHelper.encryptForCurrentUser and sends it through updatePayPassword. The screen is opened by
 * startForResult. On success it sets RESULT_OK and finishes, which makes the first step finish as
 * well. On failure the error goes to RetrofitHelper.handleError and the screen stays open for
 * another try.
 */
package com.garrino.module.more.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garrino.app.util.ButtonStateBinder;
import com.garrino.app.util.ToastUtil;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.module.common.api.UserApi;
import com.garrino.module.common.core.AesHelper;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.SingleRequest;
import com.garrino.xiaosi.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 重置支付密码第二步
 */
public class FindPayPasswordSecondStepActivity extends BaseActivity implements View.OnClickListener {
    private UserApi mUserService;

    private EditText mPasswordEdit;
    private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pay_password_second);
    }

    @Override
    protected void initView() {
        mPasswordEdit = (EditText) findViewById(R.id.passwordEdit);
        okButton = (Button) findViewById(R.id.okButton);

        okButton.setOnClickListener(this);

        ButtonStateBinder.bind(okButton, mPasswordEdit);
    }

    /**
     * Opened with startActivityForResult, so the caller's onActivityResult gets RESULT_OK after a
     * successful update.
     */
    public static void startForResult(Activity from, int requestCode) {
        Intent intent = new Intent(from, FindPayPasswordSecondStepActivity.class);
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initData() {
        showBackBtn(true);
        setTitleText(R.string.title_activity_find_pay_password);

        mUserService = RetrofitHelper.getAdapter().create(UserApi.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.okButton:
                onOKButtonClick();
                break;
        }
    }

    private void onOKButtonClick() {
        showProgress();

        final SingleRequest req = new SingleRequest();
        // The raw field text is encrypted without trimming, so leading or trailing spaces become
        // part of the password.
        req.newPassword = AesHelper.encryptForCurrentUser(mPasswordEdit.getText().toString());
        // Only newPassword and needCheck are set on the request; no old password or SMS code is
        // included.
        req.needCheck = 0;

        mUserService.updatePayPassword(req, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                hideProgress();

                ToastUtil.show("重置支付密码成功");
                // Setting RESULT_OK before finish is what lets FindPayPasswordFirstStepActivity
                // close itself in its onActivityResult.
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
