/*
 * Compound row that inflates a label and an EditText into itself, fills them from XML attributes,
 * and forwards text, hint, color and click calls to the inner views. When the row is not editable
 * the EditText cannot take focus, so a tap reaches the shared click listener instead of opening
 * the keyboard.
 */
package com.garrino.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrino.xiaosi.R;

/**
 * 带标签的输入行：标签 + 输入框。不可编辑时整行作为选择项点击
 */
public class EditItemView extends LinearLayout {

    private TextView mLabelText;
    private EditText mEditText;

    public EditItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true puts the layout's children inside this LinearLayout, so the
        // findViewById calls below search this view.
        LayoutInflater.from(context).inflate(R.layout.view_edit_item, this, true);
        mLabelText = (TextView) findViewById(R.id.labelText);
        mEditText = (EditText) findViewById(R.id.selectEditText);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EditItemView);
        mLabelText.setText(a.getString(R.styleable.EditItemView_label));
        mEditText.setHint(a.getString(R.styleable.EditItemView_android_hint));
        // When the attribute is absent, the EditText keeps the input type it already has.
        mEditText.setInputType(a.getInt(R.styleable.EditItemView_android_inputType, mEditText.getInputType()));
        setEditable(a.getBoolean(R.styleable.EditItemView_editable, true));
        // A TypedArray must be recycled once its values have been read.
        a.recycle();
    }

    public void setEditable(boolean editable) {
        mEditText.setFocusable(editable);
        mEditText.setFocusableInTouchMode(editable);
        mEditText.setCursorVisible(editable);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        // The listener is set on the EditText as well, because the EditText is clickable and would
        // otherwise take taps on its own area.
        mEditText.setOnClickListener(l);
    }

    public void setLabelText(String text) {
        mLabelText.setText(text);
    }

    public void setEditText(String text) {
        mEditText.setText(text);
    }

    public String getEditText() {
        return mEditText.getText().toString();
    }

    public EditText getEditTextView() {
        return mEditText;
    }

    public void setEditTextHint(String hint) {
        mEditText.setHint(hint);
    }

    /**
     * Takes a color resource id, not a color value.
     */
    public void setEditTextColor(int colorRes) {
        mEditText.setTextColor(getResources().getColor(colorRes));
    }

    public void addTextChangedListener(TextWatcher watcher) {
        mEditText.addTextChangedListener(watcher);
    }
}
