/*
 * Renders each TradeRecord as a list row showing its memo, month-day date, status text, signed
 * amount and a type icon. getView reuses recycled rows through a view holder kept in the row's
 * tag, so findViewById runs once per inflated row. bind sets the text views anew on every call.
 * Status 1 is shown in orange and any other status in gray, and types 1 to 5 each pick an icon.
 */
package com.garrino.module.more.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrino.app.base.util.ImageUtils;
import com.garrino.module.common.core.CommonAdapter;
import com.garrino.module.common.model.TradeRecord;
import com.garrino.xiaosi.R;

import hirondelle.date4j.DateTime;

/**
 * 资金明细列表适配器
 */
public class TradeRecordListAdapter extends CommonAdapter<TradeRecord> {

    public TradeRecordListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TradeRecord tradeRecord = getItem(position);
        TradeRecordViewHolder holder = null;
        // A null convertView means no row can be reused, so one is inflated and its holder stored
        // in the tag. Otherwise the holder is read back from that tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_trade_record_list, parent, false);
            holder = new TradeRecordViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TradeRecordViewHolder) convertView.getTag();
        }
        holder.bind(position, tradeRecord);
        return convertView;
    }

    public class TradeRecordViewHolder {
        ImageView typeImage;
        TextView memoText;
        TextView timeText;
        TextView statusText;
        TextView moneyText;

        public TradeRecordViewHolder(View convertView) {
            typeImage = (ImageView) convertView.findViewById(R.id.tradeTypeImage);
            memoText = (TextView) convertView.findViewById(R.id.memoText);
            timeText = (TextView) convertView.findViewById(R.id.timeText);
            statusText = (TextView) convertView.findViewById(R.id.statusText);
            moneyText = (TextView) convertView.findViewById(R.id.moneyText);
        }

        public void bind(int position, TradeRecord tradeRecord) {
            // date4j parses tradeRecord.time, and the "MM-DD" pattern shows only month and day;
            // for example, month 3 day 7 is shown as 03-07.
            DateTime timeDate = new DateTime(tradeRecord.time);
            memoText.setText(tradeRecord.memo);
            timeText.setText(timeDate.format("MM-DD"));
            statusText.setText(TradeRecord.getStatusText(tradeRecord.status));

            // Status 1 is orange and every other status, including unknown ones, is gray.
            if (tradeRecord.status == 1) {
                statusText.setTextColor(mContext.getResources().getColor(R.color.text_orange));
            } else {
                statusText.setTextColor(mContext.getResources().getColor(R.color.text_main_gray));
            }

            // 金额格式化
            if (tradeRecord.money >= 0) {
                // Amounts of zero or more get an explicit plus sign and negatives keep their own
                // minus sign, both shown to two decimals: 12.5 becomes +12.50, -3 becomes -3.00
                // and 0 becomes +0.00. String.format uses the default locale, so the decimal
                // separator follows the device's locale.
                moneyText.setText(String.format("+%.2f", tradeRecord.money));
            } else {
                moneyText.setText(String.format("%.2f", tradeRecord.money));
            }

            // A type outside 1 to 5 leaves the image view as it was.
            switch (tradeRecord.type) {
                case 1: // 收入
                    ImageUtils.displayResourceCropped(R.drawable.ic_income_medium, typeImage, R.drawable.ic_income_medium);
                    break;
                case 2: // 消费
                    ImageUtils.displayResourceCropped(R.drawable.ic_pay_medium, typeImage, R.drawable.ic_pay_medium);
                    break;
                case 3: // 转账
                    ImageUtils.displayResourceCropped(R.drawable.ic_transfer_medium, typeImage, R.drawable.ic_transfer_medium);
                    break;
                case 4: // 充值
                    ImageUtils.displayResourceCropped(R.drawable.ic_recharge_medium, typeImage, R.drawable.ic_recharge_medium);
                    break;
                case 5: // 提现
                    ImageUtils.displayResourceCropped(R.drawable.ic_withdraw_medium, typeImage, R.drawable.ic_withdraw_medium);
                    break;
            }

        }
    }

}
