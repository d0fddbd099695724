/*
 * Shows saved article drafts in a RecyclerView list through the shared holder adapter. Each holder
 * inflates the draft row layout and looks up its title and summary text views once, and on bind
 * the draft at that position fills them.
 */
package com.garrino.module.garrino.core;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrino.app.util.StringUtils;
import com.garrino.app.database.ArticleDraftDao;
import com.garrino.module.common.core.CommonHolderAdapter;
import com.garrino.xiaosi.R;

public class ArticleDraftListAdapter
        extends CommonHolderAdapter<ArticleDraftDao.ArticleDraft, ArticleDraftListAdapter.ArticleDraftViewHolder>{

    public ArticleDraftListAdapter(Context context) {
        super(context);
    }

    @Override
    public ArticleDraftViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_article_draft, parent, false);
        return new ArticleDraftViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ArticleDraftViewHolder holder, int position) {
        ArticleDraftDao.ArticleDraft item = getItem(position);
        // A null title or summary becomes empty text, and trim removes surrounding whitespace, so
        // a draft made only of spaces shows as a blank line.
        holder.titleView.setText(StringUtils.nullToEmpty(item.title).trim());
        holder.contentView.setText(StringUtils.nullToEmpty(item.summary).trim());
    }

    static class ArticleDraftViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView contentView;

        public ArticleDraftViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.titleText);
            contentView = (TextView) itemView.findViewById(R.id.contentText);
        }

    }
}
