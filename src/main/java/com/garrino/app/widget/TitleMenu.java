/*
 * Configures the TzMenu base with dark list layouts and a fixed menu width, and adds a way to open
 * the menu just below a given view.
 */
package com.garrino.app.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.garrino.app.util.DisplayUtil;
import com.garrino.xiaosi.R;

import java.util.List;

/**
 * 标题栏菜单
 */
public class TitleMenu extends TzMenu {

    //菜单宽度
    private static final int MENU_WIDTH = 150;

    public TitleMenu(Context context, List<Object> menuItems) {
        super(context, menuItems);
    }

    public TitleMenu(Context context, String[] menuItems) {
        super(context, menuItems);
    }

    public TitleMenu(List<MenuItem2> menuItems, Context context) {
        super(menuItems, context);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.dialog_list_menu_black;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_list_menu_black;
    }

    @Override
    protected RelativeLayout.LayoutParams getLayoutParams() {
        // DisplayUtil converts the 150 dp constant to pixels for this context, so the width scales
        // with screen density.
        int width = (int) DisplayUtil.dpToPx(MENU_WIDTH, context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        return layoutParams;
    }

    /**
     * 在控件下边缘左对齐展示菜单
     */
    public void show(View v){
        int[] l = new int[2];
        v.getLocationInWindow(l);

        // TOP|LEFT gravity makes x and y offsets from the window's top-left corner; x is the
        // anchor's left edge in window coordinates, while y uses getBottom, which is relative to
        // the anchor's parent and so matches window coordinates only when that parent starts at
        // the window's top.
        getWindow().getAttributes().gravity = Gravity.TOP | Gravity.LEFT;
        getWindow().getAttributes().x = l[0];
        getWindow().getAttributes().y = v.getBottom();

        show();
    }


}
