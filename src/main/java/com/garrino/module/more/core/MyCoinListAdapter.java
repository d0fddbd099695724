/*
 * Fills coin-history rows in a RecyclerView-style list. onCreateViewHolder inflates
 * item_my_coin_list and wraps it in a CoinViewHolder, which looks up its three text views once.
 * onBindViewHolder then writes the memo, the coloured amount and the time of the UserCoin at that
 * position.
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
import com.garrino.module.common.model.UserCoin;
import com.garrino.xiaosi.R;

public class MyCoinListAdapter extends CommonHolderAdapter<UserCoin, MyCoinListAdapter.CoinViewHolder> {
	public MyCoinListAdapter(Context context) {
		super(context);
	}

	@Override
	public CoinViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_my_coin_list, parent, false);
		return new CoinViewHolder(view);
	}

	@Override
	public void onBindViewHolder(CoinViewHolder holder, int position) {
		UserCoin coin = getItem(position);
		if (coin != null) {
			holder.describeText.setText(StringUtils.nullToEmpty(coin.memo));
			// The amount sits inside an HTML font tag, so Html.fromHtml shows it in red with the
			// plain label after it; a coin value of 30 becomes a red "30" followed by " 金币".
			String score = String.format("<font color='#FF0000'>%1$s</font> 金币", StringUtils.nullToZero(coin.coin));
			holder.scoreText.setText(Html.fromHtml(score));
			holder.timeText.setText(StringUtils.nullToEmpty(coin.time));
		} else {
			// A null item clears all three fields, because a reused holder would otherwise keep
			// the texts of the row it showed before.
			holder.describeText.setText("");
			holder.scoreText.setText("");
			holder.timeText.setText("");
		}
	}

	public static class CoinViewHolder extends RecyclerView.ViewHolder {
		TextView describeText;
		TextView scoreText;
		TextView timeText;

		public CoinViewHolder(View itemView) {
			super(itemView);
			describeText = (TextView) itemView.findViewById(R.id.describeText);
			scoreText = (TextView) itemView.findViewById(R.id.scoreText);
			timeText = (TextView) itemView.findViewById(R.id.timeText);
		}
	}
}
