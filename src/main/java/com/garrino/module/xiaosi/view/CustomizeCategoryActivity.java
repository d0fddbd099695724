/*
 * Lets the user pick up to five categories of one type from the first-level categories stored in
 * the local database, shown as two three-column grids of selected and unselected items. Tapping an
 * unselected item adds it and tapping a selected one removes it; each tap sends the whole
 * resulting list of category codes to the server, and only after success are the local lists
 * changed, both grids redrawn and the selected list set as the activity result. After a server
 * response the unselected list is rebuilt as every category whose code is not in the selected
 * list. The type comes from an intent extra that startForResult sets.
 */
package com.garrino.module.xiaosi.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garrino.app.base.util.ThreadPoolManager;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.database.CategoryDao;
import com.garrino.app.util.ToastUtil;
import com.garrino.app.widget.FixedColumnLayoutManager;
import com.garrino.module.common.api.UserMiscApi;
import com.garrino.module.common.core.BaseRecyclerAdapter;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.AddUserCategoryRequest;
import com.garrino.module.common.model.CategoryData;
import com.garrino.module.common.model.HotProfession;
import com.garrino.module.common.model.ListResponse;
import com.garrino.module.xiaosi.core.CustomizeCategoryAdapter;
import com.garrino.xiaosi.R;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CustomizeCategoryActivity extends BaseActivity {

    private RecyclerView mSelectedCategoryGrid, mUnSelectedCategoryGrid;
    private CustomizeCategoryAdapter unSelectedAdapter, selectedAdapter;
    private UserMiscApi mUserActionService;

    private List<HotProfession> unSelectedData = new ArrayList<>();
    private List<HotProfession> selectedData = new ArrayList<>();

    /**
     * Result extra holding the selected list, set after every successful change, so the last one
     * is what the caller receives.
     */
    public static final String EXTRA_RESULT = "extra_result";
    private static final String EXTRA_TYPE = "extra_type";

    public static final int TYPE_XIAOSI = 1;
    public static final int TYPE_GARRINO = 2;
    /**
     * Item last tapped in either grid; addCategory and its success callback read it, so it must be
     * set before addCategory is called.
     */
    private HotProfession changedProfession;

    private int mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_customize_category);
    }

    private void getIntentData() {
        try {
            // getIntExtra returns 0 when the extra is missing, and 0 matches neither type
            // constant, so it is treated as bad input.
            mType = getIntent().getIntExtra(EXTRA_TYPE, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mType == 0) {
            onDataException();
        }
    }

    @Override
    protected void initView() {
        mSelectedCategoryGrid = (RecyclerView) findViewById(R.id.selectedCategoryGrid);
        mUnSelectedCategoryGrid = (RecyclerView) findViewById(R.id.unSelectedCategoryGrid);

        mSelectedCategoryGrid.setLayoutManager(new FixedColumnLayoutManager(this, 3));
        selectedAdapter = new CustomizeCategoryAdapter(this);
        mSelectedCategoryGrid.setAdapter(selectedAdapter);
        selectedAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                changedProfession = (HotProfession) selectedAdapter.getItem(position);
                addCategory(false);
            }
        });

        mUnSelectedCategoryGrid.setLayoutManager(new FixedColumnLayoutManager(this, 3));
        unSelectedAdapter = new CustomizeCategoryAdapter(this);
        mUnSelectedCategoryGrid.setAdapter(unSelectedAdapter);
        unSelectedAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The limit is checked before any request: with five selected, a tap only shows a
                // toast.
                if (selectedData.size() >= 5) {
                    ToastUtil.show("最多只能选择5个分类");
                    return;
                }

                changedProfession = (HotProfession) unSelectedAdapter.getItem(position);
                addCategory(true);
            }
        });

        // The grids are not updated here, so both stay empty until getCategory succeeds and calls
        // updateGrids.
        unSelectedData = getAllData();
    }

    @Override
    protected void initData() {
        showBackBtn(true);
        setTitleText(R.string.title_activity_customize_category);
        mUserActionService = RetrofitHelper.getAdapter().create(UserMiscApi.class);
        loadCategory();
    }

    public static void startForResult(Fragment fragment, int type, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), CustomizeCategoryActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        fragment.startActivityForResult(intent, requestCode);
    }

    private void loadCategory() {
        showProgress();
        // The task only starts the asynchronous request; results arrive through the callback in
        // getCategory.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                getCategory();
            }
        };
        ThreadPoolManager.getInstance().execute(task);
    }

    private void getCategory() {
        mUserActionService.getUserCategories(mType, new Callback<ListResponse<HotProfession>>() {
            @Override
            public void success(ListResponse<HotProfession> response, Response response2) {
                selectedData = response.data;
                // The server list replaces selectedData, and later adds and removes change this
                // list in place.
                unSelectedData = getUnselectedData();
                updateGrids();
                hideProgress();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                RetrofitHelper.handleError(retrofitError);
                hideProgress();
            }
        });
    }

    private void addCategory(final boolean add) {
        showProgress();
        AddUserCategoryRequest request = new AddUserCategoryRequest();
        request.type = mType;
        // The request carries the full list of codes after the change, not just the tapped one.
        for (int i = 0; i < selectedData.size(); i++) {
            HotProfession p = selectedData.get(i);
            request.categorys.add(p.category);
        }
        if (add) request.categorys.add(changedProfession.category);
        else request.categorys.remove(Integer.valueOf(changedProfession.category));
        mUserActionService.addUserCategory(request, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                // Local lists change only here, after the server accepted the change, so a failure
                // leaves both grids as they were.
                if (add) selectedData.add(changedProfession);
                else selectedData.remove(changedProfession);
                unSelectedData = getUnselectedData();
                updateGrids();
                hideProgress();

                Intent intent = new Intent();
                intent.putExtra(EXTRA_RESULT, (Serializable) selectedData);
                setResult(RESULT_OK, intent);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                RetrofitHelper.handleError(retrofitError);
                hideProgress();
            }
        });
    }

    private void updateGrids() {
        selectedAdapter.setItems(selectedData);
        selectedAdapter.notifyDataSetChanged();

        unSelectedAdapter.setItems(unSelectedData);
        unSelectedAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a fresh HotProfession for each first-level category; if reading the categories throws
     * SQLException, it is logged and the empty list is returned.
     */
    private List<HotProfession> getAllData() {
        List<HotProfession> prfessions = new ArrayList<>();
        try {
            List<CategoryData.First> firstCategories = CategoryDao.getFirstCategories();
            if (firstCategories != null && firstCategories.size() > 0) {
                for (int i = 0; i < firstCategories.size(); i++) {
                    CategoryData.First first = firstCategories.get(i);
                    HotProfession p = new HotProfession();
                    p.category = first.code;
                    p.categoryName = first.name;
                    prfessions.add(p);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return prfessions;
    }

    private List<HotProfession> getUnselectedData() {
        List<HotProfession> all = getAllData();

        // Walks backwards so removing index i does not shift the items still to be checked; going
        // forward would skip the item after each removal.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (isExistsInSelectedData(all.get(i)))
                all.remove(i);
        }

        return all;
    }

    private boolean isExistsInSelectedData(HotProfession p) {
        boolean exists = false;
        for (int i = 0; i < selectedData.size(); i++) {
            HotProfession selectedItem = selectedData.get(i);
            // Compares by category code, because the list from getAllData holds new objects that
            // are never the selected ones by identity.
            if (p.category == selectedItem.category) {
                exists = true;
                break;
            }
        }
        return exists;
    }
}
