/*
 * Shows journal categories in a four-column vertical grid in which header items fill a whole row.
 * initView sets up the RecyclerView, a GridLayoutManager and the adapter. initData then runs the
 * load. queryJournalCategory reads every category from JournalCategoryDao on a ThreadPoolManager
 * thread, and setGridData hands the list to the adapter on the UI thread. When the activity is
 * destroyed, it posts Event.JournalCategoryClosed on the default EventBus so subscribers can
 * react.
 */
package com.garrino.module.main.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garrino.app.base.util.ThreadPoolManager;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.database.JournalCategoryDao;
import com.garrino.app.global.Event;
import com.garrino.module.common.model.JournalCategoryTag;
import com.garrino.module.main.core.JournalCategoryAdapter;
import com.garrino.xiaosi.R;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class JournalCategoryActivity extends BaseActivity {
    protected static final String TAG = "JournalCategoryActivity";
    private RecyclerView mJournalCategoryGrid;
    private JournalCategoryAdapter mAdapter;
    /**
     * Number of columns in each grid row. getSpanSize returns this full value for header items.
     */
    private static final int spanCount = 4; // 每行4列

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journal_category);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The event is posted on every destroy, including destruction caused by a configuration
        // change. Subscribers may therefore receive it more than once per visit.
        EventBus.getDefault().post(new Event.JournalCategoryClosed());
    }

    @Override
    protected void initView() {
        setTitleText(R.string.personal_message);
        showBackBtn(true);
        mJournalCategoryGrid = (RecyclerView) findViewById(R.id.journalCategoryGrid);
        // The layout manager and adapter are built with the application context, not the activity.
        final GridLayoutManager layoutManager = new GridLayoutManager(getApplication(), spanCount, GridLayoutManager.VERTICAL, false);
        mAdapter = new JournalCategoryAdapter(getApplication());
        // A header (itemType -1) takes all 4 spans and so sits alone on its row. Any other item
        // takes 1 span. For example, a header followed by 5 items lays out as one header row, a
        // full row of 4 items and a row holding 1 item. The cast assumes every adapter item is a
        // JournalCategory.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // title items (itemType -1) span the whole row
                if (((JournalCategoryTag.JournalCategory) mAdapter.getItem(position)).itemType == -1) {
                    return layoutManager.getSpanCount();
                }
                return 1;
            }
        });
        mJournalCategoryGrid.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
            }

            @Override
            public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(canvas, parent, state);
            }
        });
        mJournalCategoryGrid.setLayoutManager(layoutManager);
        // This tells the RecyclerView that content changes do not alter its own size, so it can
        // skip some re-measuring.
        mJournalCategoryGrid.setHasFixedSize(true);
        mJournalCategoryGrid.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        queryJournalCategory();
    }

    private void queryJournalCategory() {

        // The database read runs off the main thread. An SQLException is only printed, and the
        // grid then stays empty.
        Runnable loadTask = new Runnable() {

            @Override
            public void run() {
                try {
                    List<JournalCategoryTag.JournalCategory> journalCategoryTags = JournalCategoryDao.getAll();
                    setGridData(journalCategoryTags);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        };

        ThreadPoolManager.getInstance().execute(loadTask);
    }

    private void setGridData(final List<JournalCategoryTag.JournalCategory> categories) {
        // Adapter changes must happen on the UI thread. The null check guards against a result
        // arriving before mAdapter is created.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null) {
                    mAdapter.setItems(categories);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }
    private void test() {
        List<JournalCategoryTag.JournalCategory> categories = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            JournalCategoryTag.JournalCategory category = new JournalCategoryTag.JournalCategory();
            category.itemType = 1;
            category.name = "测试";
            categories.add(category);
        }
        JournalCategoryTag.JournalCategory category = new JournalCategoryTag.JournalCategory();
        category.itemType = -1;
        category.name = "分类";
        categories.add(10, category);
        categories.add(15, category);
        categories.add(0, category);

        mAdapter.setItems(categories);
        mAdapter.notifyDataSetChanged();
    }
}
