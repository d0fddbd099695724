/*
 * Adds load-more paging to a ListView or StaggeredGridView. It attaches a footer with a spinner
 * and label, wraps the list in an empty-content frame, and becomes the list's scroll listener.
 * When scrolling stops with the end in view, it calls LoadMoreListener.onLoadMore. The caller then
 * reports the outcome through onLoadSuccess, onLoadFail or onLoadFinish, each of which clears the
 * loading flag. Scroll events are forwarded to an optional ScrollListenerSub.
 */
package com.garrino.module.common.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.garrino.app.application.APP;
import com.garrino.app.util.Logger;
import com.garrino.xiaosi.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class ListViewLoadMoreHelper implements AbsListView.OnScrollListener {

    /**
     * Blocks further loads until one of the result methods resets it; if none is called, no more
     * loads start.
     */
    boolean isLoading = false;
    boolean isNoMoreData = false;
    private int layoutResId = R.layout.view_loading_more;
    private ProgressBar progressBar;
    private View loadingMore;
    private ScrollListenerSub mOnScrollListenerSub;
    private AbsListView mListView;
    private Context mContext;
    /**
     * Number of items below the visible window, updated on every scroll; a value of 0 or less
     * means the last item is in view.
     */
    private int gap;
    private LoadMoreListener loadMoreListener;

    public ListViewLoadMoreHelper(AbsListView listView) {
        this(APP.getInstance(), listView);
    }

    /**
     * The list must already sit in a parent view, because setEmptyView moves it into a new frame.
     */
    public ListViewLoadMoreHelper(Context context, AbsListView absListView) {
        mListView = absListView;
        mContext = context;
        initLoadView();
    }

    private void initLoadView() {

        loadingMore = View.inflate(mContext, layoutResId, null);
        loadingMore.setVisibility(View.GONE);
        setEmptyView();

        // Replaces any scroll listener already set on the list; setOnScrollListenerSub is the way
        // to still receive those events.
        mListView.setOnScrollListener(this);
        progressBar = (ProgressBar) loadingMore.findViewById(R.id.loadProgressBar);

        // A failure while adding the footer is printed and leaves the list without it.
        try {
            if (mListView instanceof StaggeredGridView) {
                ((StaggeredGridView) mListView).addFooterView(loadingMore);
            } else if (mListView instanceof ListView) {
                ((ListView) mListView).addFooterView(loadingMore);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setEmptyView() {

        boolean ignored = false;
        if (mListView instanceof ListView) {
            ListView lv = (ListView) mListView;
            // Lists that have header views are left unwrapped and get no empty view.
            if (lv.getHeaderViewsCount() > 0) {
                ignored = true;
            }
        }
        if (!ignored) {
            View listView = mListView;
            ViewGroup listViewParent = (ViewGroup) mListView.getParent();
            // When a PtrFrameLayout wraps the list, that layout is the one moved into the frame.
            if (listViewParent instanceof PtrFrameLayout) {
                listView = listViewParent;
                listViewParent = (ViewGroup) listViewParent.getParent();
            }
            FrameLayout emptyFrameLayout = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.view_empty_content, mListView, false);
            ViewGroup.LayoutParams lp = listView.getLayoutParams();
            // The frame takes the old index and layout params, so the surrounding layout keeps its
            // arrangement.
            int index = listViewParent.indexOfChild(listView);
            listViewParent.removeView(listView);
            emptyFrameLayout.addView(listView);
            listViewParent.addView(emptyFrameLayout, index, lp);
            mListView.setEmptyView(emptyFrameLayout.findViewById(R.id.emptyViewLayout));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // State 0 is SCROLL_STATE_IDLE, so a load starts only when scrolling comes to rest with
        // the end in view. For example, 20 items with the first visible at 15 and 5 visible gives
        // a gap of 0.
        if (scrollState == 0 && gap <= 0) {
            //加载更多
            startLoading();
        }
        if (mOnScrollListenerSub != null) {
            mOnScrollListenerSub.onStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        gap = totalItemCount - (firstVisibleItem + visibleItemCount);
        if (mOnScrollListenerSub != null) {
            mOnScrollListenerSub.onScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public void startLoading() {
        if (isLoading) {
            Logger.logWarn("is loading , skip ");
            return;
        }
        Logger.logInfo("start loading more");
        isLoading = true;
        // The footer stays visible after the first load; later calls only switch the spinner and
        // the label.
        loadingMore.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        setLoadLabel("");
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    public void onLoadFinish() {
        // Runs on the main looper after 300 ms, so it may be called from any thread. The loading
        // flag stays set during the delay, so loads requested then are skipped.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                isLoading = false;
                loadingMore.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                setLoadLabel("全部加载完成");
            }
        }, 300);
    }

    public void onLoadSuccess() {
        // Unlike onLoadFinish, this touches views directly and must run on the UI thread.
        isLoading = false;
        progressBar.setVisibility(View.GONE);
        setLoadLabel("下拉加载更多");
    }

    public void onLoadFail() {
        isLoading = false;
        loadingMore.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        setLoadLabel("");
    }

    public void setLoadLabel(String s) {
        TextView textView = (TextView) loadingMore.findViewById(R.id.loadLabel);
        textView.setText(s);
    }

    public LoadMoreListener getLoadMoreListener() {
        return loadMoreListener;
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setOnScrollListenerSub(ScrollListenerSub onScrollListenerSub) {
        mOnScrollListenerSub = onScrollListenerSub;
    }

    public interface LoadMoreListener {
        public void onLoadMore();
    }

    public interface ScrollListenerSub {
        public void onStateChanged(AbsListView view, int scrollState);

        public void onScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }


}
