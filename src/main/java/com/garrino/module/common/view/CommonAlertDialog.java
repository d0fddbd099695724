/*
 * A two-button alert dialog with a title and a message; callers set its text and button labels
 * after construction. The constructor inflates the layout and finds the views, so the setters work
 * as soon as the object exists. Either button runs its optional callback first and then dismisses
 * the dialog.
 */
package com.garrino.module.common.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garrino.app.base.view.BaseDialog;
import com.garrino.xiaosi.R;

public class CommonAlertDialog extends BaseDialog implements View.OnClickListener {

    private TextView mTitleText;
    private Button cancelButton;
    private Button okButton;
    private TextView mContentText;
    private View.OnClickListener onCancelButtonClickListener;

    public CommonAlertDialog(Context context) {
        super(context);
        init();
    }

    public void setTitleText(String title) {
        mTitleText.setText(title);
    }

    public void setContentText(String content) {
        mContentText.setText(content);
    }


    public void setCancelButtonText(String buttonText) {
        cancelButton.setText(buttonText);
    }

    public void setOkButtonText(String buttonText) {
        okButton.setText(buttonText);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
     */
    public void hideCancelButton(){
        cancelButton.setVisibility(View.GONE);
    }

    public void hideOkButton() {
        okButton.setVisibility(View.GONE);
    }

    /**
     * Optional; when it is null, the cancel button only dismisses the dialog.
     */
    public void setOnCancelButtonClickListener(View.OnClickListener onCancelButtonClickListener) {
        this.onCancelButtonClickListener = onCancelButtonClickListener;
    }

    private void init() {
        setContentView(R.layout.dialog_alert);
        mTitleText = (TextView) findViewById(R.id.titleText);
        mContentText = (TextView) findViewById(R.id.contentText);
        cancelButton = (Button) findViewById(R.id.cancelButton);
        okButton = (Button) findViewById(R.id.okButton);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.okButton:
                // The OK callback, when one is set, runs before dismiss; with none set, the button
                // only closes the dialog.
                if (onOkbuttonClickListener != null) {
                    onOkbuttonClickListener.onOkClick();
                }
                dismiss();
                break;
            case R.id.cancelButton:
                if (onCancelButtonClickListener != null) {
                    onCancelButtonClickListener.onClick(v);
                }
                dismiss();
                break;
        }
    }
}
