/*
 * Fills score-history rows in a RecyclerView-style list. Each ScoreViewHolder finds its title,
 * count and score views once. onBindViewHolder writes a UserScore.Item's title, its count with a
 * suffix, and its score coloured by sign.
 */
package com.garrino.module.more.core;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrino.app.util.StringUtils;
import com.garrino.module.common.core.CommonHolderAdapter;
import com.garrino.module.common.model.UserScore;
import com.garrino.xiaosi.R;

public class MyScoreListAdapter extends CommonHolderAdapter<UserScore.Item, MyScoreListAdapter.ScoreViewHolder> {
	public MyScoreListAdapter(Context context) {
		super(context);
	}

	@Override
	public ScoreViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_my_score_list, parent, false);
		return new ScoreViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ScoreViewHolder holder, int position) {
		UserScore.Item item = getItem(position);
		if (item != null) {
			holder.describeText.setText(StringUtils.nullToEmpty(item.title));
			// The count gets the " 次" suffix, so num 4 is shown as "4 次".
			holder.numberText.setText(StringUtils.nullToZero(item.num) + " 次");
			String score;
			// Only positive scores get red and an added plus sign, so 5 shows as a red "+5". Zero
			// and negative scores take the green branch with no sign added, so 0 shows as a green
			// "0".
			if (item.score > 0) {
				score = String.format("<font color='#FF0000'>+%1$s</font> 积分", StringUtils.nullToZero(item.score));
			} else {
				score = String.format("<font color='#68d18d'>%1$s</font> 积分", StringUtils.nullToZero(item.score));
			}
			holder.scoreText.setText(Html.fromHtml(score));
		} else {
			// A null item clears every field, so a recycled holder shows no stale text.
			holder.describeText.setText("");
			holder.scoreText.setText("");
			holder.numberText.setText("");
		}
	}

	public static class ScoreViewHolder extends RecyclerView.ViewHolder {
		TextView describeText;
		TextView numberText;
		TextView scoreText;

		public ScoreViewHolder(View itemView) {
			super(itemView);
			describeText = (TextView) itemView.findViewById(R.id.describeText);
			numberText = (TextView) itemView.findViewById(R.id.numberText);
			scoreText = (TextView) itemView.findViewById(R.id.scoreText);
		}
	}
}
