/*
 * Lets ListView-style adapters be written with RecyclerView view holders. When no view is
 * recycled, getView creates a holder through onCreateViewHolder; otherwise it reuses the holder
 * stored in the view's tag, and then binds it with onBindViewHolder.
 */
package com.garrino.module.common.core;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class CommonHolderAdapter<T, VH extends RecyclerView.ViewHolder> extends CommonAdapter<T> {

    public CommonHolderAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final VH vh = createViewHolder(i, view, viewGroup);
        onBindViewHolder(vh, i);
        return vh.itemView;
    }

    public abstract VH onCreateViewHolder(LayoutInflater inflater, ViewGroup parent);

    public abstract void onBindViewHolder(VH vh, int position);

    private VH createViewHolder(int position, View view, ViewGroup parent) {
        VH vh = null;
        if (view == null) {
            vh = onCreateViewHolder(LayoutInflater.from(mContext), parent);
            vh.itemView.setTag(vh); // keep the holder on its view for reuse
        } else {
            // Relies on recycled views having been made by this adapter, so their tag holds a
            // holder.
            vh = (VH) view.getTag();
        }
        return vh;
    }
}
