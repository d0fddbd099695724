/*
 * Changes the payment password after checking the inputs on the device. initData shows which phone
 * number is affected, masked to its first three and last four digits. The OK button checks, in
 * order, that the original and new passwords are non-empty and that the two new entries match,
 * showing a dialog for the first check that fails. Only then are both passwords encrypted with
 * AesHelper and sent through updatePayPassword, with progress shown until either callback runs.
 */
package com.garrino.module.more.view;

import android.text.TextUtils;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garrino.app.application.UserSession;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.util.StringUtils;
import com.garrino.app.util.ToastUtil;
import com.garrino.app.widget.EditItemView;
import com.garrino.module.common.api.UserApi;
import com.garrino.module.common.core.AesHelper;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.SingleRequest;
import com.garrino.module.common.model.User;
import com.garrino.xiaosi.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 重置支付密码
 *
 */
public class ChangePayPasswordActivity extends BaseActivity implements View.OnClickListener{
    private EditItemView mOriginPasswordItem;
    private EditItemView mNewPasswordItem;
    private EditItemView mNewPasswordAgainItem;
    private TextView mMobileInstroductionText;
    private Button okButton;

    private UserApi mUserService;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pay_password);

    }

    @Override
    protected void initView() {
        mOriginPasswordItem=(EditItemView)findViewById(R.id.originPasswordItem);
        mNewPasswordItem=(EditItemView)findViewById(R.id.newPasswordItem);
        mNewPasswordAgainItem=(EditItemView)findViewById(R.id.newPasswordAgainItem);
        mMobileInstroductionText=(TextView)findViewById(R.id.mobileInstroductionText);
        okButton=(Button)findViewById(R.id.okButton);
        okButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        showBackBtn(true);
        setTitleText(R.string.title_activity_change_pay_password);
        mUserService = RetrofitHelper.getAdapter().create(UserApi.class);
        // Assumes a logged-in user whose mobile has at least four characters, or the substrings
        // below throw.
        User user=UserSession.getUser();
        // E.g. mobile 13812345678 gives "你正在为138****5678重置密码".
        String instroduce=String.format("你正在为%s****%s重置密码",user.mobile.substring(0,3),user.mobile.substring(user.mobile.length()-4,user.mobile.length()));
        mMobileInstroductionText.setText(instroduce);
    }

    public static void start(Context context){
        Intent intent=new Intent(context,ChangePayPasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.okButton:
                onOkButtonClick();
                break;
            default:break;
        }
    }
    private void onOkButtonClick(){
        if(TextUtils.isEmpty(mOriginPasswordItem.getEditText())){
            new AlertDialog.Builder(ChangePayPasswordActivity.this).setMessage("请输入原密码").setPositiveButton("好的",null).show();
        }else{
            if(TextUtils.isEmpty(mNewPasswordItem.getEditText())){
                new AlertDialog.Builder(ChangePayPasswordActivity.this).setMessage("请输入新密码").setPositiveButton("好的",null).show();
            }else{
                // An empty repeat field fails here too, since the new field is already known to be
                // non-empty.
                if(!mNewPasswordItem.getEditText().equals(mNewPasswordAgainItem.getEditText())){
                    new AlertDialog.Builder(ChangePayPasswordActivity.this).setMessage("两次新密码输入不一样，请重新输入").setPositiveButton("好的",null).show();
                }else{
                    showProgress();
                    // The repeat entry is not sent; it only has to match the new one.
                    SingleRequest request=new SingleRequest();
                    request.password=AesHelper.encryptForCurrentUser(mOriginPasswordItem.getEditText());
                    request.newPassword=AesHelper.encryptForCurrentUser(mNewPasswordItem.getEditText());
                    mUserService.updatePayPassword(request, new Callback<Object>() {
                        @Override
                        public void success(Object o, Response response) {
                            hideProgress();
                            ToastUtil.show("修改密码成功");
                            // finish returns to the previous screen once the server accepts the
                            // change.
                            finish();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            RetrofitHelper.handleError(error);
                            // The error is shown via handleError before progress is hidden, and
                            // the screen stays open for another try.
                            hideProgress();
                        }
                    });
                }
            }
        }
    }
}
