/*
 * Binds message details to rows of title, content and time, and makes each row's more-detail text
 * open the page named by the message's module string. Modules that target one record parse
 * moduleId with Long.parseLong, so a moduleId that is not a decimal long throws
 * NumberFormatException on click, while list pages take no id. Module names with no page, and any
 * unknown name, do nothing on click.
 */
package com.garrino.module.message.core;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrino.app.util.StringUtils;
import com.garrino.module.common.core.CommonHolderAdapter;
import com.garrino.module.common.model.MessageDetail;
import com.garrino.module.more.view.AccountShowActivity;
import com.garrino.module.more.view.OrderDetailActivity;
import com.garrino.module.more.view.TradeDetailActivity;
import com.garrino.module.more.view.TradeRecordTabActivity;
import com.garrino.module.more.view.GarrinoShowActivity;
import com.garrino.module.xiaosi.view.AdviserListTabActivity;
import com.garrino.module.xiaosi.view.QuestionDetailActivity;
import com.garrino.module.garrino.view.CustomerListTabActivity;
import com.garrino.xiaosi.R;

public class MessageCategoryListAdapter extends CommonHolderAdapter<MessageDetail, MessageCategoryListAdapter.MessageViewHolder> {
    private int mType;

    public MessageCategoryListAdapter(Context context, int type) {
        super(context);
        mType = type;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_user_message_category_list, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        // Final so the click listener below reads the item bound at this position.
        final MessageDetail item = getItem(position);
        // A null item blanks all three texts so a holder bound earlier does not keep another row's
        // text.
        if (item != null) {
            holder.titleView.setText(StringUtils.nullToEmpty(item.title));
            holder.contentView.setText(StringUtils.nullToEmpty(item.content));
            holder.timeView.setText(StringUtils.nullToEmpty(item.time));
        } else {
            holder.titleView.setText("");
            holder.contentView.setText("");
            holder.timeView.setText("");
        }
        // Each bind sets a new listener, replacing the one from the holder's earlier binding, so a
        // click always uses the item at this row's current position.
        holder.moreDetailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The moduleId is parsed only by the pages that take an id, so other modules need none.
                // Open the page named by the message's module
                switch (item.module) {
                    case "PageUserDetail":
                        AccountShowActivity.start(mContext, Long.parseLong(item.moduleId));
                        break;
                    case "PageUserAdviserList":
                        AdviserListTabActivity.start(mContext);
                        break;
                    case "PageUserFinanceList":
                        TradeRecordTabActivity.start(mContext);
                        break;
                    case "PageUserFinanceDetail":
                        TradeDetailActivity.start(mContext, Long.parseLong(item.moduleId));
                        break;
                    case "PageAdviserDetail":
                        GarrinoShowActivity.start(mContext, Long.parseLong(item.moduleId));
                        break;
                    case "PageAdviserUserList":
                        CustomerListTabActivity.start(mContext);
                        break;
                    // The user and adviser order modules open the same screen with the same parsed
                    // id and differ only in the last argument, 1 here and 2 below.
                    case "PageOrderUserDetail":
                        OrderDetailActivity.start(mContext, Long.parseLong(item.moduleId), 1);
                        break;
                    case "PageOrderAdviserDetail":
                        OrderDetailActivity.start(mContext, Long.parseLong(item.moduleId), 2);
                        break;
                    // Both user question modules share this branch with false as the last
                    // argument, and both adviser question modules below share true.
                    case "PageQuestionRewardUserDetail":
                    case "PageQuestionCustomUserDetail":
                        QuestionDetailActivity.start(mContext, Long.parseLong(item.moduleId), false);
                        break;
                    case "PageQuestionRewardAdviserDetail":
                    case "PageQuestionCustomAdviserDetail":
                        QuestionDetailActivity.start(mContext, Long.parseLong(item.moduleId), true);
                        break;
                    // These module names are matched but open nothing, the same as the default.
                    case "PageServiceCustomAdviserDetail":
                        break;
                    case "PageServiceAdviserAdviserDetail":
                        break;
                    case "NoPageHomeMessageStat":
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Looks up the four text views of the row once, when the holder is created, so binding only
     * sets their contents.
     */
    protected static class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView timeView;
        TextView contentView;
        TextView moreDetailView;

        public MessageViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.titleText);
            timeView = (TextView) itemView.findViewById(R.id.timeText);
            contentView = (TextView) itemView.findViewById(R.id.contentText);
            moreDetailView = (TextView) itemView.findViewById(R.id.moreDetailText);
        }
    }
}
