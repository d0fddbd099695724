/*
 * Builds ListView rows for Question items and reuses each row view through a QuestionViewHolder
 * stored in the view's tag. getView inflates item_xiaosi_question_list only when no recycled view
 * is offered. bind then writes each field for the current item: a status icon and text chosen by
 * status and type, a price and reply count chosen by question type, the text fields, an unread
 * badge, and up to three attached images. The type passed to the constructor only decides whether
 * the unread badge can appear.
 */
package com.garrino.module.xiaosi.core;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrino.app.base.util.ImageUtils;
import com.garrino.app.util.MessageTimeUtil;
import com.garrino.app.util.StringUtils;
import com.garrino.app.widget.SquareImageView;
import com.garrino.module.common.core.CommonAdapter;
import com.garrino.module.common.model.Attach;
import com.garrino.module.common.model.Question;
import com.garrino.xiaosi.R;

/**
 * 问答列表Adapter
 */
public class QuestionListAdapter extends CommonAdapter<Question> {

    /**
     * Set once by the constructor; bind compares it with TYPE_XIAOSI to decide whether unread
     * counts may show.
     */
    private int mType;
    /**
     * Upper limit on attachment thumbnails per row; any attachments beyond it are not shown.
     */
    private static final int maxImageNumber = 3;

    public final static int TYPE_XIAOSI = 1;
    public final static int TYPE_GARRINO = 2;

    public QuestionListAdapter(Context context, int type) {
        super(context);
        mType = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Question item = getItem(position);
        QuestionViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_xiaosi_question_list, parent, false);
            viewHolder = new QuestionViewHolder(convertView);
            // Stored in the tag so a recycled view gives back its holder without repeating the
            // findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (QuestionViewHolder) convertView.getTag();
        }
        viewHolder.bind(position, item);
        return convertView;
    }

    public class QuestionViewHolder {
        ImageView avatarView;
        LinearLayout imageLayout;
        TextView askStateText;
        ImageView askStateIcon;
        TextView questionMoneyText;
        TextView askTitleText;
        TextView askCategoryText;
        TextView askContentText;
        TextView timeLabelText;
        TextView areaLabelText;
        TextView replyCountText;
        TextView unreadText;

        public QuestionViewHolder(View view) {
            imageLayout = (LinearLayout) view.findViewById(R.id.imageLayout);
            avatarView = (ImageView) view.findViewById(R.id.avatar);
            askStateIcon = (ImageView) view.findViewById(R.id.askStateImage);
            questionMoneyText = (TextView) view.findViewById(R.id.questionMoney);
            askStateText = (TextView) view.findViewById(R.id.askState);
            askTitleText = (TextView) view.findViewById(R.id.askTitle);
            askContentText = (TextView) view.findViewById(R.id.askContent);
            askCategoryText = (TextView) view.findViewById(R.id.askCategory);
            timeLabelText = (TextView) view.findViewById(R.id.timeLabel);
            areaLabelText = (TextView) view.findViewById(R.id.areaLabel);
            replyCountText = (TextView) view.findViewById(R.id.replyCount);
            unreadText = (TextView) view.findViewById(R.id.unreadText);
        }

        public void bind(int position, Question item) {
            ImageUtils.displayUrlCropped(item.user.avatar, avatarView, R.drawable.bg_avatar_default);
            // item.status must be non-null, since intValue() is called on it. Status 2 and 5 use
            // the red clock and red text; any other value uses the gray clock and gray text. Only
            // status 2 with a non-customize type shows the remaining hours instead of the status
            // text.
            if (item.status.intValue() == 2) {
                ImageUtils.displayResourceCropped(R.drawable.ic_clock_red_small, askStateIcon, R.drawable.ic_clock_red_small);
                if (item.type == Question.TYPE_CUSTOMIZE) {
                    askStateText.setText(Question.getStatusText(item.status));
                } else {
                    askStateText.setText(String.format("剩%s小时", StringUtils.formatFloat(item.remainTime)));
                }
                askStateText.setTextColor(mContext.getResources().getColor(R.color.text_red));
            } else if (item.status.intValue() == 5) {
                ImageUtils.displayResourceCropped(R.drawable.ic_clock_red_small, askStateIcon, R.drawable.ic_clock_red_small);
                askStateText.setText(Question.getStatusText(item.status));
                askStateText.setTextColor(mContext.getResources().getColor(R.color.text_red));
            } else {
                ImageUtils.displayResourceCropped(R.drawable.ic_clock_gray_small, askStateIcon, R.drawable.ic_clock_gray_small);
                askStateText.setText(Question.getStatusText(item.status));
                askStateText.setTextColor(mContext.getResources().getColor(R.color.text_main_gray));
            }

            if (item.type == Question.TYPE_CHARGE_QUESTION) { // 收费提问
                questionMoneyText.setVisibility(View.VISIBLE);
                // The int cast drops any fraction of the price, so 9.9 shows as ￥9.
                questionMoneyText.setText("￥" + (int) item.price);
                replyCountText.setText("" + item.answerNum);
                replyCountText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_answer_small), null, null, null);
            } else if (item.type == Question.TYPE_CUSTOMIZE) { // 定制提问
                questionMoneyText.setVisibility(View.VISIBLE);
                questionMoneyText.setText("预算￥" + (int) item.price);
                // Customize rows show the count as text with no answer icon, so an icon set on
                // this reused row for another type is removed here.
                replyCountText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                replyCountText.setText("意向：" + item.answerNum);
            } else if (item.type == Question.TYPE_FREE_QUESTION) { // 免费提问
                questionMoneyText.setVisibility(View.GONE);
                replyCountText.setText("" + item.answerNum);
                replyCountText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_answer_small), null, null, null);
            }

            askTitleText.setText(item.title);
            askContentText.setText(item.content);
            askCategoryText.setText(item.categoryName);
            timeLabelText.setText(MessageTimeUtil.formatMessageTime(item.time));
            areaLabelText.setText(item.areaName);
            // The badge shows only for a positive unread count in a TYPE_XIAOSI adapter. A null
            // count, a zero count or the other adapter type hides it, so a reused row does not
            // keep an old badge.
            if (item.unread != null && item.unread > 0 && mType == TYPE_XIAOSI) {
                unreadText.setVisibility(View.VISIBLE);
                unreadText.setText("" + item.unread);
            } else {
                unreadText.setVisibility(View.GONE);
            }

            // 问答带图片
            imageLayout.removeAllViews();
            // Together with removeAllViews above, this clears thumbnails left from the item
            // previously bound to this reused row. The layout stays hidden unless the item has at
            // least one attachment.
            imageLayout.setVisibility(View.GONE);
            if (item.attachs != null && item.attachs.size() > 0) {
                imageLayout.setVisibility(View.VISIBLE);
                // Stops at the smaller of the attachment count and maxImageNumber; for example, 5
                // attachments give 3 thumbnails and 1 attachment gives 1.
                for (int i = 0; i < item.attachs.size() && i < maxImageNumber; i++) {
                    Attach attach = item.attachs.get(i);
                    SquareImageView imageView = new SquareImageView(mContext);
                    // A zero width with weight 1 makes the thumbnails share the layout's width in
                    // equal parts.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0);
                    layoutParams.weight = 1;
                    // Each thumbnail except the one at index 2 gets a 10-pixel right margin. With
                    // one or two attachments, the last thumbnail shown therefore also keeps that
                    // margin.
                    if (i != maxImageNumber - 1) {
                        layoutParams.rightMargin = 10;
                    }
                    imageView.setLayoutParams(layoutParams);
                    // Each thumbnail loads from its attachment URL and falls back to
                    // bg_image_load_fail.
                    ImageUtils.displayUrlCropped(attach.url, imageView, R.drawable.bg_image_load_fail);
                    imageLayout.addView(imageView);
                }
            }
        }
    }
}
