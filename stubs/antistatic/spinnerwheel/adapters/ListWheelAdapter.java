// Stand-in for a list-backed android-spinnerwheel text adapter: one text row per item (its toString).
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class ListWheelAdapter<T> extends BaseAdapter {
    private final Context mContext;
    private final List<T> mItems;

    public ListWheelAdapter(Context context, List<T> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    /** The item at index, or null out of range. */
    @Override
    public T getItem(int index) {
        return index >= 0 && index < getCount() ? mItems.get(index) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text = (TextView) convertView;
        if (text == null) {
            text = new TextView(mContext);
            int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
            text.setPadding(pad, pad, pad, pad);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(18);
            text.setTextColor(Color.BLACK);
            StateListDrawable bg = new StateListDrawable();
            bg.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(0xFFBBDEFB));
            text.setBackground(bg);
        }
        text.setText(String.valueOf(getItem(position)));
        return text;
    }
}
