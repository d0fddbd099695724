/*
 * Lets the user change the login password, or set one if none exists. initData asks the server
 * through checkPassword, and a 402 failure switches the screen to set mode, hiding the
 * old-password field and relabelling the others. The activity watches all three fields and enables
 * the change button only while every visible field has text. Passwords are encrypted with
 * AesHelper before updatePassword is called, and the old field's visibility picks the success
 * message.
 */
package com.garrino.module.more.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.util.ToastUtil;
import com.garrino.app.widget.EditItemView;
import com.garrino.module.common.api.UserApi;
import com.garrino.module.common.core.AesHelper;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.xiaosi.R;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChangePasswordActivity extends BaseActivity implements TextWatcher {

    private EditItemView oldPassword;
    private EditItemView newPassword;
    private EditItemView newPasswordVerify;

    private UserApi mUserService;
    private Button changeBtn;

    public static void start(Context context) {
        Intent intent = new Intent(context, ChangePasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
    }

    @Override
    protected void initView() {

        oldPassword = (EditItemView) findViewById(R.id.oldPassword);
        newPassword = (EditItemView) findViewById(R.id.newPassword);
        newPasswordVerify = (EditItemView) findViewById(R.id.newPasswordVerify);
        changeBtn = (Button) findViewById(R.id.changeBtn);

        oldPassword.addTextChangedListener(this);
        newPassword.addTextChangedListener(this);
        newPasswordVerify.addTextChangedListener(this);
    }

    @Override
    protected void initData() {
        setTitleText("登录密码");
        mUserService = RetrofitHelper.getAdapter().create(UserApi.class);
        // The screen starts with the change layout; only the server's reply decides whether it
        // turns into set mode.
        checkPasswordState();
    }

    private void checkPasswordState() {
        HashMap<String, String> data = new HashMap<>();
        // Sends an encrypted fixed value; only the failure status is used.
        data.put("password", AesHelper.encryptForCurrentUser("password"));
        mUserService.checkPassword(data, new Callback<Object>() {
            // Success leaves the layout and the title set in initData unchanged.
            @Override
            public void success(Object o, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {
                // 402 means no password has been set yet
                if (error.getResponse() != null && error.getResponse().getStatus() == 402) {
                    setTitleText("设置密码");
                    oldPassword.setVisibility(View.GONE);
                    newPassword.setLabelText("密码：");
                    newPassword.setEditTextHint("请输入六位以上密码，数字+字母");
                    newPasswordVerify.setLabelText("确认密码：");
                    newPasswordVerify.setEditTextHint("请再次输入密码");
                } else {
                    // Any other failure, including one with no response, keeps change mode with
                    // the change title.
                    setTitleText(R.string.title_activity_change_password);
                }
            }
        });
    }

    public void onClickChange(View view) {

        // Only the two new entries are compared; length and content rules are not checked here.
        if (!newPassword.getEditText().equals(newPasswordVerify.getEditText())) {
            ToastUtil.show("两次新密码输入不一致");
            return;
        }

        HashMap<String, Object> data = new HashMap<>();
        // In set mode the hidden old field is still read and sent.
        data.put("password", AesHelper.encryptForCurrentUser(oldPassword.getEditText()));
        data.put("new_password", AesHelper.encryptForCurrentUser(newPasswordVerify.getEditText()));

        mUserService.updatePassword(data, new Callback<Object>() {
            @Override
            public void success(Object obj, Response response) {
                // A visible old field means change mode, a hidden one means set mode.
                if (oldPassword.getVisibility() == View.VISIBLE) {
                    ToastUtil.show("修改密码成功");
                } else {
                    ToastUtil.show("设置密码成功");
                }
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleError(error);
            }
        });
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // The hidden old field is ignored in set mode, so two non-empty new fields are enough
        // there.
        if ((oldPassword.getVisibility() == View.VISIBLE && oldPassword.getEditText().isEmpty()) ||
                newPassword.getEditText().isEmpty() ||
                newPasswordVerify.getEditText().isEmpty()) {
            changeBtn.setEnabled(false);
        } else {
            changeBtn.setEnabled(true);
        }
    }
}
