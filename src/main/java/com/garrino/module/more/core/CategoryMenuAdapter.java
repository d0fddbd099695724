/*
 * Holds WheelItem entries for an ArrayAdapter-backed menu list; both constructors only pass the
 * context, the row layout resource and, if given, a starting list to ArrayAdapter.
 */
package com.garrino.module.more.core;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.garrino.module.common.model.WheelItem;

import java.util.List;

public class CategoryMenuAdapter extends ArrayAdapter<WheelItem> {
	public CategoryMenuAdapter(Context context, int resource) {
		super(context, resource);
	}

	public CategoryMenuAdapter(Context context, int resource, List<WheelItem> objects) {
		super(context, resource, objects);
	}

}
