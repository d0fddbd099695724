/*
 * Shows an adviser's service professions, with the adviser received through the intent, as a paged
 * list with an add footer. getProfessionList sends pageIndex as "start". refresh resets to page 1
 * and replaces the items, while loadMore advances the page and appends. Failed or empty load-more
 * pages roll pageIndex back, so the same page is requested again. The list reloads from page 1
 * when the add screen returns RESULT_OK and when a ProfessionChangedEvent arrives; the EventBus
 * registration spans onCreate to onDestroy.
 */
package com.garrino.module.more.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.global.Event;
import com.garrino.app.util.ToastUtil;
import com.garrino.module.common.api.AdviserDomainApi;
import com.garrino.module.common.core.ListViewLoadMoreHelper;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.AdviserProfession;
import com.garrino.module.common.model.ListResponse;
import com.garrino.module.common.model.User;
import com.garrino.module.more.core.ProfessionListAdapter;
import com.garrino.xiaosi.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GarrinoProfessionActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Same key string the add screen uses, so the adviser passes through unchanged.
     */
    private static final String EXTRA_ADVISER = "extra_adviser";
    private static final int REQUEST_CODE_ADD = 10;

    private ListView professionList;
    private ListViewLoadMoreHelper mLoadMoreHelper;
    private ProfessionListAdapter mListAdapter;

    /**
     * Decides whether results replace or append, and whether a failure rolls pageIndex back.
     */
    private boolean isLoadMoreState = false;
    private int pageIndex = 1;

    private AdviserDomainApi mProfessionService;
    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_my_garrino_profession);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void getIntentData() {
        try {
            mUser = (User) getIntent().getSerializableExtra(EXTRA_ADVISER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty User replaces a missing extra, so mUser is non-null for onItemClick and the add
        // screen; onDataException handles the reporting.
        if (mUser == null) {
            mUser = new User();
            onDataException();
        }
    }

    @Override
    protected void initView() {
        setTitleText(getString(R.string.service_category));
        professionList = (ListView) findViewById(R.id.professionList);
        mLoadMoreHelper = new ListViewLoadMoreHelper(professionList);
        mLoadMoreHelper.setLoadMoreListener(new ListViewLoadMoreHelper.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
    }

    private void refresh() {
        isLoadMoreState = false;
        pageIndex = 1;
        getProfessionList();
    }

    private void loadMore() {
        pageIndex++;
        isLoadMoreState = true;
        getProfessionList();
    }

    /**
     * Undoes loadMore's increment so the next scroll requests the same page again. For example, if
     * page 3 fails, pageIndex returns to 2 and the next loadMore asks for 3 again; the clamp keeps
     * the page at 1 or more.
     */
    private void onLoadFail() {
        mLoadMoreHelper.onLoadFail();
        if (isLoadMoreState) {
            pageIndex--;
            if (pageIndex < 1) pageIndex = 1;
        }
    }

    /**
     * An empty load-more page also rolls back, so a later loadMore retries that page rather than
     * skipping past it.
     */
    private void onLoadFinish() {
        mLoadMoreHelper.onLoadFinish();
        if (isLoadMoreState) {
            pageIndex--;
            if (pageIndex < 1) pageIndex = 1;
        }
    }

    /**
     * A null adapter or a null list counts as a failure. An empty first page clears the list,
     * while an empty load-more page leaves the current items in place.
     */
    private void onUpdateListUi(List<AdviserProfession> professions) {
        if (mListAdapter != null && professions != null) {
            if (professions.isEmpty()) {
                if (!isLoadMoreState) {
                    mListAdapter.setItems(professions);
                    mListAdapter.notifyDataSetChanged();
                }
                onLoadFinish();
            } else {
                if (isLoadMoreState)
                    mListAdapter.addItems(professions);
                else mListAdapter.setItems(professions);
                mListAdapter.notifyDataSetChanged();
                mLoadMoreHelper.onLoadSuccess();
            }
        } else {
            onLoadFail();
        }
    }

    @Override
    protected void initData() {
        mProfessionService = RetrofitHelper.getAdapter().create(AdviserDomainApi.class);
        mListAdapter = new ProfessionListAdapter(getBaseContext());
        View addPlan = LayoutInflater.from(this).inflate(R.layout.view_profession_list_foot, professionList, false);
        professionList.addFooterView(addPlan);
        professionList.setOnItemClickListener(this);
        professionList.setAdapter(mListAdapter);
        // The first fetch runs with pageIndex 1 and isLoadMoreState false, the same state refresh
        // sets.
        getProfessionList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_ADD:
                    refresh();
                    break;
            }
        }
    }

    private void getProfessionList() {
        HashMap<String, Object> options = new HashMap<>();
        options.put("start", pageIndex);

        mProfessionService.getDomainList(options, new Callback<ListResponse<AdviserProfession>>() {
            @Override
            public void success(ListResponse<AdviserProfession> data, Response response) {
                // A response whose data list is null reaches onUpdateListUi and is treated there
                // as a failed load.
                onUpdateListUi(data.data);
            }

            @Override
            public void failure(RetrofitError error) {
                onLoadFail();
                RetrofitHelper.handleErrorWithMessage(error, "网络异常");
            }
        });
    }

    public void onClickAddBtn(View v) {
        // 个人用户只能添加3个服务项目
        if (mListAdapter.getCount() < 3)
            GarrinoProfessionAddActivity.startForResult(this, REQUEST_CODE_ADD, mUser);
        else {
            ToastUtil.show("个人用户只能添加3个服务");

        }

    }

    public static void start(Context context, User adviser) {
        Intent intent = new Intent(context, GarrinoProfessionActivity.class);
        intent.putExtra(EXTRA_ADVISER, adviser);
        context.startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AdviserProfession profession = mListAdapter.getItem(position);
        if (profession != null) {
            // Only statuses 2, 4 and 6 open the auth screen; items with other statuses ignore
            // taps. Entries created by the add screen use status 6.
            if (4 == profession.status
                    || 6 == profession.status
                    || 2 == profession.status) {
                GarrinoProfessionAuthActivity.start(this, mUser.id, profession);
            }
        }
    }

    /**
     * EventBus calls this on the main thread by its method-name convention; the reload restarts at
     * page 1.
     */
    public void onEventMainThread(Event.ProfessionChangedEvent event){

        refresh();
    }

}
