// Stand-in for SlideDateTimePicker: a date picker dialog that hands the picked date to the listener on OK.
package com.github.jjobes.slidedatetimepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Unlike the real picker, which pages between a date and a time picker, this one shows only
 * Android's date dialog.
 */
public class SlideDateTimePicker {
    private final FragmentManager mFragmentManager;
    private SlideDateTimeListener mListener;
    private Date mInitialDate;

    public SlideDateTimePicker(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public void setListener(SlideDateTimeListener listener) {
        mListener = listener;
    }

    public void setInitialDate(Date initialDate) {
        mInitialDate = initialDate;
    }

    /** This picker has only the date page, so it always opens there. */
    public void setDefaultDateSelector(boolean dateFirst) {
    }

    public void show() {
        DateDialogFragment fragment = new DateDialogFragment();
        fragment.listener = mListener;
        fragment.initialDate = mInitialDate == null ? new Date() : mInitialDate;
        fragment.show(mFragmentManager, "slide_date_time_picker");
    }

    public static class DateDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        SlideDateTimeListener listener;
        Date initialDate = new Date();

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar c = Calendar.getInstance();
            c.setTime(initialDate);
            return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH));
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar c = Calendar.getInstance();
            c.setTime(initialDate);
            // The time of day is carried over from initialDate, because there is no time page here
            // to pick it.
            c.set(year, month, dayOfMonth);
            if (listener != null) {
                listener.onDateTimeSet(c.getTime());
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            if (listener != null) {
                listener.onDateTimeCancel();
            }
        }
    }

    public static class Builder {
        private final FragmentManager fm;
        private SlideDateTimeListener listener;
        private Date initialDate;

        public Builder(FragmentManager fm) {
            this.fm = fm;
        }

        public Builder setListener(SlideDateTimeListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setInitialDate(Date initialDate) {
            this.initialDate = initialDate;
            return this;
        }

        public SlideDateTimePicker build() {
            SlideDateTimePicker picker = new SlideDateTimePicker(fm);
            picker.setListener(listener);
            picker.setInitialDate(initialDate);
            return picker;
        }
    }
}
