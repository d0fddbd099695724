/*
 * Wraps a horizontally scrolling, paged gallery of journal issue covers in a drop-down
 * PopupWindow. Construction builds the views and starts fetching page 1. When scrolling stops
 * within one item of the end, the next page is fetched, and showAt retries page 1 if no list has
 * arrived yet. These paths share the page counter, the loading flag and the journals list, and
 * loadNextPage does nothing until a first page has produced a list. Tapping a cover passes its
 * position to the registered ItemClickListener and then dismisses the popup.
 */
package com.garrino.module.main.core;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.garrino.app.application.APP;
import com.garrino.app.widget.GalleryLayoutManager;
import com.garrino.app.widget.RightImageRadioButton;
import com.garrino.module.common.api.JournalApi;
import com.garrino.module.common.core.BaseRecyclerAdapter;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.Journal;
import com.garrino.module.common.model.ListResponse;
import com.garrino.xiaosi.R;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WeeklyJournalPopup {
    private Activity activity;
    private RecyclerView recyclerView;
    private PopupWindow popupWindow;
    private View headerView;
    private WeeklyJournalAdapter adapter;
    private GalleryLayoutManager layoutManager;
    /**
     * One-based page number sent as the start parameter; it is rolled back when a next-page
     * request fails or comes back empty.
     */
    private int page = 1;
    /**
     * Count of items from the last visible position to the end, recomputed on every scroll event.
     */
    private int remainingItems;
    /**
     * Null until a first-page response carries data; later pages are appended to this same list.
     */
    private ArrayList<Journal> journals;
    private JournalApi journalApi = RetrofitHelper.getAdapter().create(JournalApi.class);
    private ItemClickListener itemClickListener;
    /**
     * True while a page request is in flight.
     */
    private boolean loading;

    public WeeklyJournalPopup(Activity activity) {
        this.activity = activity;

        initViews();
    }

    private void initViews() {
        // Inflated without a parent because it becomes the popup's content view.
        headerView = LayoutInflater.from(activity).inflate(R.layout.fragment_journal_list_header_weekly, null);
        recyclerView = (RecyclerView) headerView.findViewById(R.id.weeklyGallery);
        adapter = new WeeklyJournalAdapter(activity);
        layoutManager = new GalleryLayoutManager(APP.getInstance(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        popupWindow = new PopupWindow(activity);
        popupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A fully transparent background, so only the inflated content is visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setFocusable(true);
        popupWindow.setContentView(headerView);

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, position);
                }
                // The popup closes after every tap, whether or not a listener has been set.
                popupWindow.dismiss();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load more once scrolling stops near the end of the list
                if (newState == RecyclerView.SCROLL_STATE_IDLE && remainingItems <= 1) {
                    loadNextPage();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int itemCount = adapter.getItemCount();
                int position = layoutManager.getLastVisiblePosition();
                // If getLastVisiblePosition returns 8 for 10 items this gives 2, and at 9 it gives
                // 1, which triggers a load once scrolling stops.
                remainingItems = itemCount - position;
            }
        });

        // The first page is requested as soon as the views exist, before the popup has ever been
        // shown.
        loadFirstPage();
    }

    private void loadFirstPage() {
        // Set before the request so that neither loadNextPage nor showAt starts a second fetch
        // while this one is pending.
        loading = true;
        page = 1;
        HashMap<String, Object> options = new HashMap<>();
        options.put("start", page);
        journalApi.getIssueCovers(options, new Callback<ListResponse<Journal>>() {
            @Override
            public void success(ListResponse<Journal> listResponse, Response response) {
                loading = false;
                // Replaces the list outright; a null data field leaves journals null, so showAt
                // will request page 1 again.
                journals = listResponse.data;
                adapter.setItems(journals);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError error) {
                loading = false;
            }
        });
    }

    private void loadNextPage() {
        // Skips while any request is pending, and also before a first page has produced a list to
        // append to.
        if (loading || journals == null) {
            return;
        }
        loading = true;
        // Advanced before the request so the callbacks can roll it back.
        page++;
        HashMap<String, Object> options = new HashMap<>();
        options.put("start", page);
        journalApi.getIssueCovers(options, new Callback<ListResponse<Journal>>() {
            @Override
            public void success(ListResponse<Journal> listResponse, Response response) {
                loading = false;
                if (listResponse.data != null && listResponse.data.size() > 0) {
                    journals.addAll(listResponse.data);
                    adapter.setItems(journals);
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty or null page is treated as no more data; stepping back lets the
                    // next idle scroll ask for the same page again.
                    page--;
                    if (page < 1) {
                        page = 1;
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                loading = false;
                // A failed request undoes the increment, clamped so that page never drops below 1.
                page--;
                if (page < 1) {
                    page = 1;
                }
            }
        });
    }

    public WeeklyJournalAdapter getAdapter() {
        return adapter;
    }

    public void showAt(RightImageRadioButton anchor) {
        // Re-fetches only when no list has arrived and nothing is pending, for example after the
        // constructor's request failed.
        if (journals == null && !loading) {
            loadFirstPage();
        }
        if (popupWindow != null) {
            // Opens the popup just below the anchor view.
            popupWindow.showAsDropDown(anchor);
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
