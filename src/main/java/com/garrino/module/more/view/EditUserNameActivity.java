/*
 * Edits one line of profile text, either a nickname or a signature, and returns it to the caller.
 * start passes the current text and uses the request code as the mode. onCreate reads both back
 * from the intent, and initData picks the title and field style for that mode. Saving rejects
 * blank input and returns the trimmed text under the same extra key with RESULT_OK.
 */
package com.garrino.module.more.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.util.ButtonStateBinder;
import com.garrino.app.util.ToastUtil;
import com.garrino.xiaosi.R;

public class EditUserNameActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These keys are shared by start, onCreate and the result intent, so callers read the result
     * under EXTRA_EDIT_TEXT.
     */
    protected static final String EXTRA_EDIT_TEXT = "extra_edit_text";
    protected static final String EXTRA_EDIT_WHICH = "extra_edit_which";

    private static final String TAG = "EditUserNameActivity";

    private EditText userNameText;
    private Button saveBtn;

    private String mText;
    private int which;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mText = getIntent().getStringExtra(EXTRA_EDIT_TEXT);
        // It is -1 when the extra is absent; then neither case in initData matches and the title
        // and hint stay as the layout sets them.
        which = getIntent().getIntExtra(EXTRA_EDIT_WHICH, -1);
        setContentView(R.layout.activity_edit_user_name);
    }
    @Override
    protected void initView(){

        userNameText = (EditText) findViewById(R.id.userNameItem);
        saveBtn = (Button) findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(this);

        ButtonStateBinder.bind(saveBtn, userNameText);
    }
    @Override
    protected void initData(){
        showBackBtn(true);
        switch (which) {
            case 13:
                setTitleText("修改昵称");
                // Only in nickname mode does tapping the field clear it; see the userNameItem case
                // in onClick.
                userNameText.setOnClickListener(this);
                break;

            case 14:
                setTitleText("修改签名");
                userNameText.setTextSize(13);
                userNameText.setHint(R.string.edit_signature_text);
                break;
        }
        // A missing text extra gives an empty field.
        if (mText == null){
            userNameText.setText("");
        }else {
            userNameText.setText(mText);
        }
    }
    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.userNameItem:
                userNameText.setText("");
                break;
            case R.id.saveBtn:
                onClickSave();
                break;
            default:
                break;
        }
    }

    private void onClickSave() {
        String text = userNameText.getText().toString().trim();
        // Whitespace-only input is trimmed to empty and rejected here, so the caller never gets a
        // blank result.
        if (TextUtils.isEmpty(text)) {
            ToastUtil.show("输入内容不能为空");
        } else {
            mText = text;
            // The starting intent itself is returned with the text extra replaced, so the caller
            // also gets the mode extra back.
            setResult(Activity.RESULT_OK, getIntent().putExtra(EXTRA_EDIT_TEXT, mText));
            finish();
        }
    }

    public static void start(Activity activity, String text, int requestCode) {
        Intent intent = new Intent(activity, EditUserNameActivity.class);
        intent.putExtra(EXTRA_EDIT_TEXT, text);
        // The request code doubles as the mode: 13 opens nickname editing and 14 opens signature
        // editing.
        intent.putExtra(EXTRA_EDIT_WHICH, requestCode);
        activity.startActivityForResult(intent, requestCode);
    }
}
