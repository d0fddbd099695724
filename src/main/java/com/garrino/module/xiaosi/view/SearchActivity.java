/*
 * Runs a keyword search for advisers or questions and keeps a search history in the SearchHistory
 * table through ORMLite. initView wires the widgets and an empty adapter, and initData fills it
 * from the database. Each search first records the keyword, keeping one row per text and stamping
 * it with the current time, reloads the list, and then opens the question or the adviser result
 * screen depending on the checked type. Tapping a history row repeats that search, and the clear
 * button deletes every row.
 */
package com.garrino.module.xiaosi.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.database.AppDatabaseHelper;
import com.garrino.app.util.ToastUtil;
import com.garrino.module.garrino.view.QuestionSearchResultActivity;
import com.garrino.module.xiaosi.model.SearchHistory;
import com.garrino.xiaosi.R;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;

/**
 * 搜索顾问或咨询，保存搜索历史
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private EditText mKeywordInput;
    private RadioGroup mTypeGroup;
    private ArrayAdapter<SearchHistory> mHistoryAdapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SearchActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
    }

    @Override
    protected void initView() {
        mKeywordInput = (EditText) findViewById(R.id.keywordInput);
        mTypeGroup = (RadioGroup) findViewById(R.id.typeGroup);
        findViewById(R.id.searchBtn).setOnClickListener(this);
        findViewById(R.id.clearHistoryBtn).setOnClickListener(this);
        ListView historyList = (ListView) findViewById(R.id.historyList);
        historyList.setOnItemClickListener(this);
        mHistoryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        historyList.setAdapter(mHistoryAdapter);
    }

    @Override
    protected void initData() {
        loadHistory();
    }

    /**
     * The DAO is fetched from the shared helper on every use; SQLException reaches the caller, and
     * each caller logs it and goes on.
     */
    private Dao<SearchHistory, Integer> getHistoryDao() throws SQLException {
        return AppDatabaseHelper.getHelper().getDao(SearchHistory.class);
    }

    /** 按时间倒序显示搜索历史 */
    private void loadHistory() {
        // Clearing first means a failed query leaves an empty list rather than stale entries.
        mHistoryAdapter.clear();
        try {
            // Descending order on time puts the most recent search at the top.
            mHistoryAdapter.addAll(getHistoryDao().queryBuilder().orderBy("time", false).query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void saveHistory(String keyword) {
        try {
            Dao<SearchHistory, Integer> dao = getHistoryDao();
            // SelectArg binds the keyword as a query parameter, so quotes in it do not break the
            // query; reusing a found row keeps one row per text, so searching "tax" twice updates
            // one row rather than adding a second.
            SearchHistory history = dao.queryBuilder().where().eq("searchText", new SelectArg(keyword)).queryForFirst();
            if (history == null) {
                history = new SearchHistory();
                history.searchText = keyword;
            }
            // The time is refreshed for old and new rows alike, which moves a repeated keyword
            // back to the top.
            history.time = System.currentTimeMillis();
            dao.createOrUpdate(history);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The list is reloaded even if saving failed.
        loadHistory();
    }

    private void search(String keyword) {
        // Keywords typed in the box are already trimmed by onClick, so input that is only spaces
        // is rejected here.
        if (TextUtils.isEmpty(keyword)) {
            ToastUtil.show("请输入搜索内容");
            return;
        }
        saveHistory(keyword);
        // Only tab2 leads to question results; any other state, including no checked button,
        // searches advisers.
        if (mTypeGroup.getCheckedRadioButtonId() == R.id.tab2) {
            QuestionSearchResultActivity.start(this, keyword);
        } else {
            AdviserSearchResultActivity.start(this, keyword);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchBtn:
                search(mKeywordInput.getText().toString().trim());
                break;
            case R.id.clearHistoryBtn:
                try {
                    // A delete builder with no where clause removes every history row.
                    getHistoryDao().deleteBuilder().delete();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                loadHistory();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String keyword = mHistoryAdapter.getItem(position).searchText;
        mKeywordInput.setText(keyword);
        // Searching again saves the keyword, refreshing its time so the tapped entry moves to the
        // top.
        search(keyword);
    }
}
