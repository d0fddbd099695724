/*
 * Collects feedback text and a contact value and submits them. A watcher on the content field
 * keeps the commit button enabled only while the trimmed content is non-empty. onClickCommit, a
 * public method that takes a View, builds the request and sends it. On success it shows a toast
 * and closes the screen; on failure the screen stays open and the shared error helper shows a
 * message.
 */
package com.garrino.module.more.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.util.ToastUtil;
import com.garrino.module.common.api.CommonApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.FeedbackRequest;
import com.garrino.xiaosi.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FeedBackActivity extends BaseActivity implements TextWatcher{
    private EditText mContentInput;
    private EditText contactInput;
    private Button commitBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        // The views are looked up here rather than in initView, which is empty, so they exist only
        // once initData has run.
        setTitleText(R.string.title_activity_feed_back);
        mContentInput = (EditText) findViewById(R.id.contentInput);
        contactInput = (EditText) findViewById(R.id.contactInput);
        commitBtn = (Button) findViewById(R.id.commitBtn);
        // Only the content field is watched; the contact field has no effect on the button.
        mContentInput.addTextChangedListener(this);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, FeedBackActivity.class);
        context.startActivity(intent);
    }

    public void onClickCommit(View view) {
        CommonApi commonApi = RetrofitHelper.getAdapter().create(CommonApi.class);
        FeedbackRequest request = new FeedbackRequest();
        // Content is trimmed before it is sent.
        request.content = mContentInput.getText().toString().trim();
        // The one contact field fills both the mobile and contact fields of the request.
        request.mobile = contactInput.getText().toString().trim();
        request.contact = contactInput.getText().toString().trim();
        commonApi.submitFeedback(request, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                // The reply body is not read; any success closes the screen after the toast.
                ToastUtil.show("提交成功");
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleErrorWithMessage(error, "提交失败");
            }
        });
    }


    /**
     * This method and onTextChanged are empty because the TextWatcher interface requires them;
     * only afterTextChanged acts.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Checks the trimmed text, so whitespace alone does not enable the button.
        if(TextUtils.isEmpty(mContentInput.getText().toString().trim())){
            commitBtn.setEnabled(false);
        }else {
            commitBtn.setEnabled(true);
        }
    }
}
