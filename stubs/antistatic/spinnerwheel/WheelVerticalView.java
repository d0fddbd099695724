// Stand-in for the android-spinnerwheel vertical wheel: a list of the adapter's items with one current item.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import antistatic.spinnerwheel.adapters.ListWheelAdapter;

public class WheelVerticalView extends ListView {
    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChoiceMode(CHOICE_MODE_SINGLE);
    }

    /** Shows the adapter's items; the first one is current until the user taps another. */
    public void setViewAdapter(ListWheelAdapter<?> adapter) {
        setAdapter(adapter);
        if (adapter.getCount() > 0) {
            setItemChecked(0, true);
        }
    }

    public int getCurrentItem() {
        return getCheckedItemPosition();
    }
}
