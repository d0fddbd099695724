/*
 * Lists an adviser's professions in a RecyclerView-style list. Each row shows an
 * AdviserProfession's category name and a status text that AdviserProfession.getStatusText builds
 * from both the status and the level.
 */
package com.garrino.module.more.core;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrino.app.util.StringUtils;
import com.garrino.module.common.core.CommonHolderAdapter;
import com.garrino.module.common.model.AdviserProfession;
import com.garrino.xiaosi.R;

public class ProfessionListAdapter extends CommonHolderAdapter<AdviserProfession, ProfessionListAdapter.ProfessionViewHolder> {
	public ProfessionListAdapter(Context context) {
		super(context);
	}

	@Override
	public ProfessionViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
		// The row is inflated with the parent's context; the inflater argument goes unused.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_garrino_profession, parent, false);
		return new ProfessionViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ProfessionViewHolder holder, int position) {
		// No null check is made, so getItem must return an item for every bound position, since
		// its fields are read directly.
		AdviserProfession item = getItem(position);
		holder.titleText.setText(StringUtils.nullToEmpty(item.categoryName));
		holder.stateText.setText(AdviserProfession.getStatusText(item.status, item.level));
	}

	static class ProfessionViewHolder extends RecyclerView.ViewHolder {
		public TextView titleText;
		public TextView stateText;

		public ProfessionViewHolder(View itemView) {
			super(itemView);
			titleText = (TextView) itemView.findViewById(R.id.titleText);
			stateText = (TextView) itemView.findViewById(R.id.stateText);
		}
	}
}
