/*
 * A dialog preference that shows a checkbox list and stores the chosen entry values as a string
 * set. values holds the committed selection and pendingValues holds edits made while the dialog is
 * open; changed records whether any click altered pendingValues. On a positive close with changes,
 * the change listener may veto, and otherwise setValues copies the pending set into values and
 * persists it. Persistence writes an ArrayList into the editor's private mModified map through
 * reflection, and reading casts the stored value back to a List. Instance state carries values in
 * a SavedState only when the preference is not persistent.
 */
package com.garrino.app.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.util.AttributeSet;

import com.garrino.xiaosi.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MultiSelectListPreferenceCompat extends DialogPreference {

	/**
	 * entries are the labels shown and entryValues the strings stored; the two arrays are matched
	 * by index.
	 */
	private CharSequence[] entries;
	private CharSequence[] entryValues;

	/**
	 * Committed selection. getValues returns this same set, so a caller that changes it changes
	 * the preference's state.
	 */
	private Set<String> values = new HashSet<>();
	private Set<String> pendingValues = new HashSet<>();

	private boolean changed;

	public MultiSelectListPreferenceCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Index 0 is read as the labels and index 1 as the stored values.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiSelectListPreferenceCompat, 0, 0);
		entries = a.getTextArray(0);
		entryValues = a.getTextArray(1);
		a.recycle();
	}

	public void setValues(Set<String> values) {
		// The set's contents are replaced instead of the reference, so a set obtained earlier from
		// getValues sees the new selection.
		this.values.clear();
		this.values.addAll(values);
		persistValues(values);
	}

	protected boolean persistValues(Set<String> values) {
		if (shouldPersist()) {
			// The write is skipped when the stored set already matches. A missing key reads back
			// as an empty set, so an empty selection with nothing stored writes nothing. True is
			// returned whenever persisting is enabled, even if nothing was written.
			if (!values.equals(getPersistedValues(null))) {
				SharedPreferences.Editor editor = getEditor();
				putValuesInEditor(editor, getKey(), values);
				commitEditor(editor);
			}
			return true;
		}
		return false;
	}

	// Puts the set as a list straight into the editor's pending modifications via reflection.
	private void putValuesInEditor(SharedPreferences.Editor editor, String key, Set<String> values){
		try {
			// If this field is absent or unreadable, the exception is printed and nothing is
			// queued, yet commitEditor still runs.
			Field mModified = editor.getClass().getDeclaredField("mModified");
			mModified.setAccessible(true);
			Object obj = mModified.get(editor);
			if(obj instanceof Map){
				Map map = (Map)obj;
				// An ArrayList copy is stored, so readPersistedValues gets back a List, matching
				// its cast.
				map.put(key, values == null ? null : new ArrayList<>(values));
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	protected Set<String> getPersistedValues(Set<String> defaultReturnValue) {
		if (shouldPersist()) {
			return readPersistedValues(getKey(), defaultReturnValue);
		}
		return defaultReturnValue;
	}

	public Set<String> readPersistedValues(String key, Set<String> defaultReturnValue) {
		SharedPreferences prefs = getSharedPreferences();
		Map<String, ?> old = prefs.getAll();
		// The whole preference map is fetched so the raw List can be read under the key. A missing
		// key gives an empty set, not defaultReturnValue.
		List<String> li = (List<String>) old.get(key);
		if(li == null){
			li = new ArrayList<>();
		}
		Set<String> set = new HashSet<>(li);
		return set != null ? set : defaultReturnValue;
	}

	@SuppressLint("NewApi")
	private void commitEditor(SharedPreferences.Editor editor) {
		// apply is tried first; an editor that lacks it throws AbstractMethodError, and commit is
		// used instead.
		if (shouldCommit()) {
			try {
				editor.apply();
			} catch (AbstractMethodError unused) {
				editor.commit();
			}
		}
	}

	public Set<String> getValues() {
		return values;
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		if (entries == null || entryValues == null) {
			throw new IllegalStateException(
					"MultiSelectListPreference requires an entries array and an entryValues array.");
		}
		// Checked states come from values, the committed set, and pendingValues is reset from the
		// same set below, so the boxes and the pending set start out equal.
		boolean[] checkedItems = getCheckedStates();
		builder.setMultiChoiceItems(entries, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				if (isChecked) {
					// Set.add and remove return true only when the set changes, and the |= keeps
					// changed true once set. Checking and then unchecking the same entry leaves
					// changed true even though pendingValues is back to its start.
					changed |= pendingValues.add(entryValues[which].toString());
				} else {
					changed |= pendingValues.remove(entryValues[which].toString());
				}
			}
		});
		// Clearing drops edits left from an earlier dialog that was cancelled, so each dialog
		// starts from the committed selection.
		pendingValues.clear();
		pendingValues.addAll(values);
	}

	private boolean[] getCheckedStates() {
		CharSequence[] entryValues = this.entryValues;
		int entryCount = entryValues.length;
		Set<String> values = this.values;

		boolean[] result = new boolean[entryCount];

		for (int i = 0; i < entryCount; i++) {
			// One flag per entry value, in entry order; stored values that match no entry are not
			// shown.
			result[i] = values.contains(entryValues[i].toString());
		}
		return result;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// pendingValues is passed on, but setValues copies it into values, so the two sets stay
		// separate. changed is reset after every close, positive or not.
		if (positiveResult && changed) {
			Set<String> values = pendingValues;
			if (callChangeListener(values)) {
				setValues(values);
			}
		}
		changed = false;
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {

		// Duplicate strings in the default array collapse into one set element.
		CharSequence[] array = a.getTextArray(index);
		int len = array.length;
		Set<String> set = new HashSet<>();
		for (int i = 0; i < len; i++) {
			set.add(array[i].toString());
		}
		return set;
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// When restoring, the current values act as the default.
		setValues(restorePersistedValue ? getPersistedValues(values) : (Set<String>) defaultValue);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		// A persistent preference is restored from storage, so only the superclass state is saved.
		if (isPersistent()) {
			return superState;
		}

		final SavedState myState = new SavedState(superState);
		myState.values = getValues();
		return myState;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Only a SavedState of exactly this class is unpacked; any other state goes whole to the
		// superclass.
		if (state == null || !state.getClass().equals(SavedState.class)) {
			super.onRestoreInstanceState(state);
			return;
		}

		SavedState myState = (SavedState) state;
		super.onRestoreInstanceState(myState.getSuperState());
		setValues(myState.values);
	}

	/**
	 * Carries the selection across instance-state saves as a string array written after the
	 * superclass state.
	 */
	private static class SavedState extends Preference.BaseSavedState {

		Set<String> values;

		public static final Creator<SavedState> CREATOR = new Creator<MultiSelectListPreferenceCompat.SavedState>() {

			@Override
			public SavedState createFromParcel(Parcel source) {
				return new SavedState(source);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

		public SavedState(Parcel source) {
			super(source);
			values = new HashSet<>();
			String[] strs = readStringArray(source);
			int len = strs.length;
			for (int i = 0; i < len; i++) {
				values.add(strs[i]);
			}
		}

		public SavedState(Parcelable superState) {
			super(superState);
		}

		/**
		 * Reads the layout that Parcel.writeStringArray produces in writeToParcel: a count, then
		 * that many strings. A negative count gives null.
		 */
		public final String[] readStringArray(Parcel source){
			int N = source.readInt();
			String[] values = null;
			if (N >= 0) {
				values = new String[N];
				for (int i=0; i<N; i++) {
					values[i] = source.readString();
				}
			}
			return values;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeStringArray(values.toArray(new String[0]));
		}
	}
}
