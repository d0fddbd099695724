/*
 * Two UI helpers: one reads the system status bar height, and the other keeps a button enabled
 * only while every given EditText holds text.
 */
package com.garrino.app.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.garrino.app.application.APP;

/**
 * 开关按钮的状态监听
 */
public class ButtonStateBinder {
    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimension by name; if the resource is absent, the id is 0 and the
        // method returns 0.
        int resourceId = APP.getInstance().getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = APP.getInstance().getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    /**
     * At bind time the button is only ever disabled, never enabled, so if all fields already have
     * text it keeps its current state until the next edit. Each field gets its own watcher that
     * rechecks every field, and calling bind again adds more watchers.
     */
    public static void bind(final Button button, final EditText... texts) {
        for (int i = 0; i < texts.length; i++) {
            EditText editText = texts[i];
            if (editText.getText().toString().isEmpty()){
                button.setEnabled(false);
            }
            editText.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    if (hasEmptyText(texts)) {
                        button.setEnabled(false);
                    } else {
                        button.setEnabled(true);
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
        }
    }

    private static boolean hasEmptyText(EditText[] texts) {
        boolean hasEmpty = false;
        for (int i = 0; i < texts.length; i++) {
            EditText editText = texts[i];
            if (editText.getText().toString().isEmpty()) {
                hasEmpty = true;
                break;
            }
        }
        return hasEmpty;
    }
}
