/*
 * Shows a dialog anchored to the bottom of the screen with one wheel built from the given
 * WheelItem list, and passes the chosen item's name and code to a listener when OK is pressed. The
 * constructor builds the whole dialog, so the items must be supplied up front and can't be swapped
 * later. show() only displays the prebuilt dialog. Cancel dismisses it without any callback.
 */
package com.garrino.module.more.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import antistatic.spinnerwheel.WheelVerticalView;

import com.garrino.module.common.model.WheelItem;
import com.garrino.xiaosi.R;

import in.teze.widget.TzDialog;

import java.util.List;

/**
 * 地区选择弹出框
 */
public class AreaPickerDialog {

    private Context context;
    private List<WheelItem> items;

    /**
     * Created once in setupDialog and reused, so show() can be called again on the same instance.
     */
    private TzDialog dialog;

    private OnAreaSelectedListener listener;

    public AreaPickerDialog(Context context, List<WheelItem> items) {
        this.context = context;
        this.items = items;
        setupDialog();
    }

    public void show() {
        dialog.show(Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void setupDialog() {
        dialog = new TzDialog(context);
        dialog.setContentView(R.layout.dialog_list_pick);

        // The only wheel in the layout; its current index selects the result on OK.
        final WheelVerticalView areaProvinceWheel = (WheelVerticalView) dialog.findViewById(R.id.areaProvinceWheel);
        final WheelItemAdapter areaProvinceWheelAdapter = new WheelItemAdapter(context, items);
        areaProvinceWheel.setViewAdapter(areaProvinceWheelAdapter);

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener is read. The listener is looked up
                // at click time, so one set after construction but before OK still receives the
                // result. With no listener nothing is reported, and a null item from the adapter
                // is skipped.
                dialog.dismiss();
                if (listener != null) {
                    WheelItem item = areaProvinceWheelAdapter.getItem(areaProvinceWheel.getCurrentItem());
                    if (item != null) {
                        listener.onAreaSelected(item.name, item.code);
                    }
                }
            }
        });

    }

    /**
     * Replaces any earlier listener; passing null turns the callback off.
     */
    public void setOnAreaSelectedListener(OnAreaSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnAreaSelectedListener {
        void onAreaSelected(String areaName, int areaCode);
    }

    /**
     * Plain list adapter over the WheelItem list; getItem(index) maps the wheel position back to
     * its item.
     */
    static class WheelItemAdapter extends antistatic.spinnerwheel.adapters.ListWheelAdapter<WheelItem> {

        public WheelItemAdapter(Context ctx, List<WheelItem> items) {
            super(ctx, items);
        }

    }
}
