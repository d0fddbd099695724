/*
 * A TzMenu built from plain string items, each row shown by its text in the list dialog.
 */
package com.garrino.app.widget;

import android.content.Context;
import android.view.View;

/**
 * 长按弹出的操作菜单
 */
public class ContextMenu extends TzMenu {

    public ContextMenu(Context context, String[] menuItems) {
        super(context, menuItems);
    }

    /**
     * 以对话框形式居中展示，anchor 为长按的控件
     */
    public void show(View anchor) {
        show();
    }
}
