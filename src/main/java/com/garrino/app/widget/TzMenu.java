/*
 * Dialog holding a ListView whose rows come from a list of objects: a MenuItem2 row shows its
 * title with a left icon, and any other object shows its String.valueOf text. Every constructor
 * funnels into the List<Object> one, which builds the view at once, and row taps are forwarded to
 * a listener that can be set later. Subclasses change the content layout, the row layout and the
 * list's layout params through the three protected getters.
 */
package com.garrino.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrino.xiaosi.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 列表菜单对话框。菜单项为 MenuItem2（文字+左侧图标），或以 toString() 显示的任意对象
 */
public class TzMenu extends Dialog {

    protected Context context;
    private List<Object> menuItems;
    private ListView mListView;
    private AdapterView.OnItemClickListener mItemClickListener;

    /**
     * Keeps the given list itself, while the other two constructors pass in a fresh ArrayList
     * copy.
     */
    public TzMenu(Context context, List<Object> menuItems) {
        super(context, R.style.CustomTheme_Dialog_Float);
        this.context = context;
        this.menuItems = menuItems;
        initView();
    }

    public TzMenu(Context context, String[] menuItems) {
        this(context, new ArrayList<Object>(Arrays.asList(menuItems)));
    }

    /**
     * The list comes first because a (Context, List<MenuItem2>) constructor would have the same
     * erasure as (Context, List<Object>) and would not compile.
     */
    public TzMenu(List<MenuItem2> menuItems, Context context) {
        this(context, new ArrayList<Object>(menuItems));
    }

    /**
     * This runs from the constructor through initView, before a subclass's own field initializers
     * have run, so overrides must not read subclass fields.
     */
    protected int getContentLayout() {
        return R.layout.dialog_list_menu;
    }

    protected int getItemLayout() {
        return R.layout.item_list_menu;
    }

    protected RelativeLayout.LayoutParams getLayoutParams() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    private void initView() {
        setCanceledOnTouchOutside(true);
        View content = LayoutInflater.from(context).inflate(getContentLayout(), null);
        setContentView(content);
        mListView = (ListView) content.findViewById(R.id.menuList);
        // getLayoutParams replaces the layout params the list has from the XML; by default the
        // list is full width with wrapped height.
        mListView.setLayoutParams(getLayoutParams());
        mListView.setAdapter(new MenuAdapter());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is read at tap time, so it can be set after construction; the
                // dialog is not dismissed here.
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    private class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public Object getItem(int position) {
            return menuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when one is given; the root of the row layout must be a TextView
            // for this cast.
            TextView textView = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(getItemLayout(), parent, false));
            Object item = menuItems.get(position);
            if (item instanceof MenuItem2) {
                textView.setText(((MenuItem2) item).title);
                // An iconRes of 0 means no left drawable.
                textView.setCompoundDrawablesWithIntrinsicBounds(((MenuItem2) item).iconRes, 0, 0, 0);
            } else {
                // A null item shows as the text null.
                textView.setText(String.valueOf(item));
            }
            return textView;
        }
    }

    public static class MenuItem2 {
        public String title;
        public int iconRes;

        public MenuItem2(String title, int iconRes) {
            this.title = title;
            this.iconRes = iconRes;
        }
    }
}
