/*
 * Backs an image picker grid: each Uri shows as a cropped thumbnail with a delete button. One
 * trailing cell shows an add tile that runs the listener given to setOnAddImageClickListener.
 * Deleting removes the Uri at the holder's bound position and refreshes the grid.
 */
package com.garrino.module.common.core;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garrino.app.base.util.ImageUtils;
import com.garrino.xiaosi.R;

public class ImageAdapter extends CommonAdapter<Uri> {

    private View.OnClickListener mAddImageClickListener;

    public ImageAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        // Reports one more position than the data holds for the add tile, and bind renders any
        // null item as that tile.
        return super.getCount() + 1;
    }

    public void setOnAddImageClickListener(View.OnClickListener listener) {
        mAddImageClickListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Uri item = getItem(position);
        ImageViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_image_grid, parent, false);
            holder = new ImageViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ImageViewHolder) convertView.getTag();
        }
        holder.bind(position, item);

        return convertView;
    }

    public class ImageViewHolder implements View.OnClickListener {

        ImageView imageView;
        ImageView deleteButton;
        /**
         * Updated on every bind because holders are reused, so delete targets the item currently
         * shown.
         */
        int position;

        public ImageViewHolder(View root) {
            imageView = (ImageView) root.findViewById(R.id.imageView);
            deleteButton = (ImageView) root.findViewById(R.id.deleteBtn);
            deleteButton.setOnClickListener(this);
        }

        public void bind(int position, Uri uri) {

            this.position = position;
            if (uri == null) {
                ImageUtils.displayResourceCropped(R.drawable.ic_add_large, imageView, R.drawable.ic_add_large);
                deleteButton.setVisibility(View.GONE);
                imageView.setOnClickListener(mAddImageClickListener);
            } else {
                // Cleared because a recycled add tile would otherwise keep the add listener on an
                // image.
                imageView.setOnClickListener(null);
                deleteButton.setVisibility(View.VISIBLE);
                ImageUtils.displayUriCropped(uri, imageView, R.drawable.ic_add_large);
            }
        }

        @Override
        public void onClick(View v) {
            // Only the delete button registers this holder as its click listener.
            switch (v.getId()) {
                case R.id.deleteBtn:
                    removeItem(position);
                    notifyDataSetChanged();
                    break;
            }
        }
    }
}
