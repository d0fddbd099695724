/*
 * Shows a report form where each reason from UserReport becomes a radio button whose view id is
 * the reason code, so the checked id is the reason that gets sent. The OK button puts the reported
 * user, module, module id, chosen reason and trimmed note into a UserReportRequest and posts it
 * through UserMiscApi. On success it calls the OK listener and closes the dialog; on failure the
 * dialog stays open with its inputs kept.
 */
package com.garrino.module.xiaosi.view;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garrino.app.base.view.BaseDialog;
import com.garrino.app.util.ToastUtil;
import com.garrino.module.common.api.UserMiscApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.UserReport;
import com.garrino.module.common.model.UserReportRequest;
import com.garrino.module.common.model.WheelItem;
import com.garrino.xiaosi.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 举报：选择原因并填写说明后提交
 */
public class ReportDialog extends BaseDialog implements View.OnClickListener {
    private long mUserId;
    private String mModule;
    private long mModuleId;
    private RadioGroup mReasonGroup;
    private EditText mContentEdit;

    public ReportDialog(Context context, long userId, String module, long moduleId) {
        super(context);
        mUserId = userId;
        mModule = module;
        mModuleId = moduleId;
        // The views and reason buttons are built in the constructor, so the dialog is complete
        // before show is called.
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_report);
        mReasonGroup = (RadioGroup) findViewById(R.id.reasonGroup);
        mContentEdit = (EditText) findViewById(R.id.contentEdit);
        findViewById(R.id.cancelButton).setOnClickListener(this);
        findViewById(R.id.okButton).setOnClickListener(this);
        // 每个原因一个单选项，id 即原因代码
        for (WheelItem reason : UserReport.getAllReasons()) {
            RadioButton radio = new RadioButton(getContext());
            // Because the reason code doubles as the view id, getCheckedRadioButtonId returns the
            // code directly; a code of -1 would read as no selection.
            radio.setId(reason.code);
            radio.setText(reason.name);
            mReasonGroup.addView(radio);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the two buttons register this listener; taps on reason buttons are handled by the
        // RadioGroup itself.
        switch (view.getId()) {
            case R.id.okButton:
                onOkButtonClick();
                break;
            case R.id.cancelButton:
                dismiss();
                break;
        }
    }

    private void onOkButtonClick() {
        int reason = mReasonGroup.getCheckedRadioButtonId();
        // RadioGroup returns -1 when nothing is checked; a toast asks for a reason and no request
        // is sent.
        if (reason == -1) {
            ToastUtil.show("请选择举报原因");
            return;
        }
        UserReportRequest request = new UserReportRequest();
        request.module = mModule;
        request.moduleId = mModuleId;
        request.userId = mUserId;
        request.type = reason;
        // The note is optional: an empty or blank note is sent as an empty string.
        request.content = mContentEdit.getText().toString().trim();
        // The progress shown here is hidden in both callbacks.
        showProgress();
        RetrofitHelper.getAdapter().create(UserMiscApi.class).reportAttitude(request, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                hideProgress();
                ToastUtil.show("举报成功");
                // The listener runs before dismiss, so the caller can react while the dialog still
                // exists.
                if (onOkbuttonClickListener != null)
                    onOkbuttonClickListener.onOkClick();
                dismiss();
            }

            @Override
            public void failure(RetrofitError error) {
                // The dialog is not dismissed here, so the user can correct the form and press OK
                // again.
                RetrofitHelper.handleError(error);
                hideProgress();
            }
        });
    }
}
