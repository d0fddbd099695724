/*
 * Shows adviser services in a sticky-header list; each row renders a title, a summary and up to
 * five price lines. Rows and headers each reuse a holder stored as the recycled view's tag. A
 * header's level icon is looked up in garrinoLevelMap by the row's domainId, so callers fill that
 * map through setGarrinoLevelMap before headers are drawn.
 */
package com.garrino.module.more.core;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrino.app.util.StringUtils;
import com.garrino.module.common.core.CommonAdapter;
import com.garrino.module.common.model.AdviserService;
import com.garrino.xiaosi.R;

import java.util.HashMap;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Services grouped under sticky headers by domainId. Each header shows the domain name and the
 * level registered through setGarrinoLevelMap.
 */
public class ServiceListAdapter extends CommonAdapter<AdviserService> implements StickyListHeadersAdapter {
	/**
	 * Maps domain id to level. Entries are only added or replaced, never removed, so a later call
	 * for the same domain overwrites the earlier level.
	 */
	Map<Long, Integer> garrinoLevelMap;
	LayoutInflater inflater;
	public ServiceListAdapter(Context context) {
		super(context);
		garrinoLevelMap = new HashMap<Long, Integer>();
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * The holder kept as the view tag is reused when the list recycles a row, so findViewById runs
	 * once per inflated row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AdviserService item = getItem(position);
		ServiceViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_garrino_service_price, parent,
					false);
			holder = new ServiceViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ServiceViewHolder) convertView.getTag();
		}
		holder.bind(position, item);
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.item_garrino_show_service_header, parent, false);
			holder.labelText = (TextView) convertView.findViewById(R.id.labelText);
			holder.levelImage = (ImageView) convertView.findViewById(R.id.levelImage);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		AdviserService item = getItem(position);
		holder.labelText.setText(StringUtils.nullToEmpty(item.domainCategoryName));
		// Each domainId that reaches a header needs a level in garrinoLevelMap. A missing key yields
		// null, and unboxing it for the switch throws. Levels outside 1..4 show the level-0 icon.
		switch (garrinoLevelMap.get(item.domainId)) {
		case 1:
			holder.levelImage.setImageResource(R.drawable.ic_auth_level_1);
			break;
		case 2:
			holder.levelImage.setImageResource(R.drawable.ic_auth_level_2);
			break;
		case 3:
			holder.levelImage.setImageResource(R.drawable.ic_auth_level_3);
			break;
		case 4:
			holder.levelImage.setImageResource(R.drawable.ic_auth_level_4);
			break;
		default:
			holder.levelImage.setImageResource(R.drawable.ic_auth_level_0);
			break;
		}
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		AdviserService item = getItem(position);
		return item.domainId;
	}

	public void setGarrinoLevelMap(long domainId, int level) {
		garrinoLevelMap.put(domainId, level);
	}

	static class HeaderViewHolder {
		public TextView labelText;
		public ImageView levelImage;
	}

	static class ServiceViewHolder {
		TextView titleText;
		TextView describeText;
		/**
		 * Five fixed price slots; priceIds and priceViews share indexes, so slot i holds the view
		 * found by priceIds[i].
		 */
		int[] priceIds = {R.id.price1, R.id.price2, R.id.price3, R.id.price4, R.id.price5};
		TextView[] priceViews = new TextView[5];

		public ServiceViewHolder(View itemView) {
			titleText = (TextView) itemView.findViewById(R.id.serviceTitle);
			describeText = (TextView) itemView.findViewById(R.id.serviceDescribe);
			for (int i = 0; i < priceIds.length; i++) {
				priceViews[i] = (TextView) itemView.findViewById(priceIds[i]);
			}
		}

		public void bind(int index, AdviserService item) {
			titleText.setText(item.title);
			describeText.setText(item.summary);

			// Slot i shows priceList entry i when there is one, and is cleared and hidden
			// otherwise. A null list hides all five, two prices fill price1 and price2 and hide
			// the rest, and entries past the fifth are never shown.
			for (int i = 0; i < priceIds.length; i++) {
				if (item.priceList != null && item.priceList.size() > i) {
					AdviserService.Price price = item.priceList.get(i);
					String priceTypeText = AdviserService.getPriceTypeText(price.priceType);
					// The ￥ sign and the amount sit in a red font tag, with the price-type text
					// after them; price.price is a boxed number read through floatValue, so it
					// must not be null.
					String priceText = String.format("<font color='#FF0000'>￥ %1$s</font> %2$s",
							StringUtils.formatFloat(price.price.floatValue()), priceTypeText);
					priceViews[i].setText(Html.fromHtml(priceText));
					priceViews[i].setVisibility(View.VISIBLE);
				} else {
					priceViews[i].setText("");
					priceViews[i].setVisibility(View.GONE);
				}
			}
		}
	}
}
