/*
 * Base ListView adapter holding a mutable list that subclasses render. None of the methods that
 * change the items call notifyDataSetChanged, so callers must call it after changing items.
 */
package com.garrino.module.common.core;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView 适配器基类，items 为调用方传入的列表本身
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context mContext;
    private List<T> mItems = new ArrayList<T>();

    public CommonAdapter(Context context) {
        mContext = context;
    }

    public void setItems(List<T> items) {
        // A null list becomes a new empty list, so later calls never see null; otherwise addItems
        // and the remove methods also change the list the caller passed in.
        mItems = items == null ? new ArrayList<T>() : items;
    }

    public void addItems(List<T> items) {
        if (items != null) {
            mItems.addAll(items);
        }
    }

    public void setItem(int position, T item) {
        mItems.set(position, item);
    }

    public void removeItem(int position) {
        mItems.remove(position);
    }

    public void removeItem(T item) {
        mItems.remove(item);
    }

    public void clearItem() {
        mItems.clear();
    }

    public List<T> getAll() {
        return mItems;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        // An out-of-range position returns null here, while setItem and removeItem(int) throw for
        // such a position.
        return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
