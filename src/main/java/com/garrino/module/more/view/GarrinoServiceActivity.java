/*
 * Lists an adviser's service prices in a sticky-header list, filtered by a price type chosen with
 * two radio tabs, and lets the user add, edit and delete entries. Each load asks the domain API
 * for the first page at the current price type, flattens the services of every profession into one
 * list and records each profession's level in the adapter. Adding and editing open
 * GarrinoServiceAddActivity, and its ServiceAddedEvent and ServiceUpdatedEvent, received through
 * EventBus while this activity is registered, trigger a full reload. Deletion goes through the
 * account API and then removes the row locally.
 */
package com.garrino.module.more.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.widget.ContextMenu;
import com.garrino.module.common.api.AdviserApi;
import com.garrino.module.common.api.AdviserDomainApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.AdviserProfessionService;
import com.garrino.module.common.model.AdviserService;
import com.garrino.module.common.model.ListResponse;
import com.garrino.module.common.model.User;
import com.garrino.module.more.core.ServiceListAdapter;
import com.garrino.xiaosi.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class GarrinoServiceActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Intent key for the serialized adviser, written by start and read in onCreate.
     */
    private static final String EXTRA_ADVISER = "extra_adviser";
    private ImageView addBtn;
    private StickyListHeadersListView mServiceListView;
    private AdviserApi mAccountService;
    private User mAdviser;
    /**
     * Reset to 1 before every request and sent as start.
     */
    private int pageIndex = 1;
    private ServiceListAdapter mListAdapter;
    private AdviserDomainApi mProfessionService;
    private RadioGroup typeRadio;
    /**
     * 1 for adviser services and 2 for custom services, switched by the tabs and sent as
     * price_type.
     */
    private int priceType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the layout is set and unregistered in onDestroy, so the onEvent
        // methods receive events for the activity's whole lifetime.
        EventBus.getDefault().register(this);
        try {
            // A missing or unreadable extra leaves mAdviser null, which is handled below.
            mAdviser = (User) getIntent().getSerializableExtra(EXTRA_ADVISER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mAdviser == null) {
            // An empty User stands in for a missing adviser, so mAdviser itself is never null
            // afterwards; onDataException is then called.
            mAdviser = new User();
            onDataException();
        }
        setContentView(R.layout.activity_my_garrino_service);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView() {
        setTitleText(getString(R.string.service_price));
        mServiceListView = ((StickyListHeadersListView) findViewById(R.id.serviceListView));
        addBtn = ((ImageView) findViewById(R.id.addBtn));
        addBtn.setOnClickListener(this);
        mServiceListView.setOnItemClickListener(this);
        mServiceListView.setOnItemLongClickListener(this);
        typeRadio = ((RadioGroup) findViewById(R.id.tabs));
        typeRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each switch reloads from the first page for the new type.
                switch (checkedId) {
                    case R.id.adviserService:
                        priceType = 1;
                        requestServiceList();
                        break;
                    case R.id.customService:
                        priceType = 2;
                        requestServiceList();
                        break;
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Used for deletion; loading builds its own domain API instance on each request.
        mAccountService = RetrofitHelper.getAdapter().create(AdviserApi.class);
        mListAdapter = new ServiceListAdapter(getBaseContext());
        mServiceListView.setAdapter(mListAdapter);
        requestServiceList();
    }

    public static void start(Context context, User adviser) {
        Intent intent = new Intent(context, GarrinoServiceActivity.class);
        intent.putExtra(EXTRA_ADVISER, adviser);
        context.startActivity(intent);
    }

    private void requestServiceList() {
        if (mAdviser != null) {
            mProfessionService = RetrofitHelper.getAdapter().create(AdviserDomainApi.class);
            pageIndex = 1;
            HashMap<String, Object> param = new HashMap<String, Object>();
            param.put("price_type", priceType);
            param.put("start", pageIndex);
            mProfessionService.getServiceList(param, new Callback<ListResponse<AdviserProfessionService>>() {
                @Override
                public void success(ListResponse<AdviserProfessionService> listResponse, Response response) {
                    handleServiceList(listResponse, response);
                }

                public void handleServiceList(ListResponse<AdviserProfessionService> listResponse, Response response) {
                    List<AdviserProfessionService> professionServicelist = listResponse.data;
                    List<AdviserService> list = new ArrayList<AdviserService>();
                    // For example, two professions with three and two services give one list of
                    // five, and the adapter gets two id-to-level entries.
                    for (AdviserProfessionService professionService : professionServicelist) {
                        list.addAll(professionService.serviceList);
                        // 更新显示星级
                        mListAdapter.setGarrinoLevelMap(professionService.id.intValue(), professionService.level);
                    }
                    // Replaces the adapter's items rather than appending to them.
                    updateList(list);
                }

                @Override
                public void failure(RetrofitError error) {
                    RetrofitHelper.handleErrorWithMessage(error, "获取数据失败");
                }
            });
        }
    }

    private void updateList(List<AdviserService> list) {
        mListAdapter.setItems(list);
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addBtn:
                onClickAddBtn(v);
                break;
        }
    }

    public void onClickAddBtn(View v) {
        // A fresh service with the flag true is used for adding; item taps pass the existing
        // service with false.
        GarrinoServiceAddActivity.start(this, mAdviser.id, new AdviserService(), true);
    }

    private void deleteAdviserService(final AdviserService service) {
        mAccountService.deleteAdviserService(service.id, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                // Removed locally once the server confirms, with no reload.
                mListAdapter.removeItem(service);
                mListAdapter.notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleErrorWithMessage(error, "操作失败");
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AdviserService service = mListAdapter.getItem(position);
        GarrinoServiceAddActivity.start(this, mAdviser.id, service, false);
    }

    /**
     * Added or updated services come back through these events and reload the list for the current
     * price type.
     */
    public void onEvent(GarrinoServiceAddActivity.ServiceAddedEvent event) {
        requestServiceList();
    }

    public void onEvent(GarrinoServiceAddActivity.ServiceUpdatedEvent event) {
        requestServiceList();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // The menu has a single entry, so the tapped index is ignored and the captured list
        // position picks the service.
        final ContextMenu menu = new ContextMenu(this, new String[]{"删除"});
        menu.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                menu.dismiss();
                AdviserService service = mListAdapter.getItem(position);
                deleteAdviserService(service);
            }
        });
        // Shown anchored to the row's title view; returning true consumes the long press.
        menu.show(view.findViewById(R.id.serviceTitle));
        return true;
    }
}
