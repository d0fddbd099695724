/*
 * Generic RecyclerView adapter base that holds a list of items and wires a click on each bound row
 * to an optional listener, passing that row's position. Subclasses supply onCreateViewHolder and
 * fill the holders.
 */
package com.garrino.module.common.core;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public Context context;
    List<T> items = new ArrayList();

    protected OnItemClickListener itemClickListener;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }


    /**
     * Replaces the list reference without notifying the adapter, so the caller has to trigger the
     * refresh.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }

    public T getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {

        // 绑定单击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != itemClickListener) {

                    // The position passed is the one captured when this row was last bound.
                    itemClickListener.onItemClick(v, position);

                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }
}
