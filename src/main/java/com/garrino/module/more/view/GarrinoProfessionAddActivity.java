/*
 * Form for adding one service profession. Tapping the text field opens a popup of first-level
 * categories loaded from CategoryDao. Picking one writes its name into the field and its code into
 * the field's tag. Save builds an AdviserProfession from that tag and text and posts it with
 * addDomain. On success it returns RESULT_OK and closes, which the caller can use to reload its
 * list. The Ok button is enabled only while the field has text.
 */
package com.garrino.module.more.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.ListPopupWindow;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.garrino.app.application.APP;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.database.CategoryDao;
import com.garrino.module.common.api.AdviserDomainApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.AdviserProfession;
import com.garrino.module.common.model.User;
import com.garrino.module.common.model.WheelItem;
import com.garrino.module.more.core.CategoryMenuAdapter;
import com.garrino.xiaosi.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GarrinoProfessionAddActivity extends BaseActivity
        implements TextWatcher, View.OnClickListener {

    private static final String EXTRA_ADVISER = "extra_adviser";

    private EditText professionEdit;

    private User mAdviser;
    private AdviserDomainApi mProfessionService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_my_garrino_profession_add);
    }

    private void getIntentData() {
        try {
            mAdviser = (User) getIntent().getSerializableExtra(EXTRA_ADVISER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty User replaces a missing extra, and onDataException handles the reporting.
        if (mAdviser == null) {
            mAdviser = new User();
            onDataException();
        }
    }

    @Override
    protected void initView() {
        setTitleText(R.string.title_activity_garrino_profession_add);
        professionEdit = (EditText) findViewById(R.id.selectEditText);
        professionEdit.setOnClickListener(this);
        professionEdit.addTextChangedListener(this);
    }

    @Override
    protected void initData() {
        mProfessionService = RetrofitHelper.getAdapter().create(AdviserDomainApi.class);
    }

    public static void start(Context context, User adviser) {
        Intent intent = new Intent(context, GarrinoProfessionAddActivity.class);
        intent.putExtra(EXTRA_ADVISER, adviser);
        context.startActivity(intent);
    }

    /**
     * Used by the profession list with its add request code, so a successful save triggers a
     * reload there.
     */
    public static void startForResult(Activity context, int requestCode, User adviser) {
        Intent intent = new Intent(context, GarrinoProfessionAddActivity.class);
        intent.putExtra(EXTRA_ADVISER, adviser);
        context.startActivityForResult(intent, requestCode);
    }

    public void onClickSaveBtn(View v) {
        AdviserProfession profession = new AdviserProfession();
        // The category code comes from the tag set when a popup item is chosen, not from the typed
        // text.
        profession.category = (Integer) professionEdit.getTag();
        profession.summary = professionEdit.getText().toString().trim();
        // Status is fixed at 6 for new entries, a status the list screen lets open the auth
        // screen.
        profession.status = 6;
        showProgress("请稍后");

        mProfessionService.addDomain(profession, new Callback<Object>() {
            @Override
            public void success(Object data, Response response) {
                hideProgress();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgress();
                RetrofitHelper.handleErrorWithMessage(error, "添加失败");
            }
        });
    }

    public void onClickProfessionEdit(View v) {
        final ListPopupWindow popupWindow = new ListPopupWindow(this);
        popupWindow.setAnchorView(professionEdit);
        CategoryMenuAdapter adapter = null;

        List<WheelItem> categories = new ArrayList<>();
        // A SQLException leaves the adapter null; the popup then shows with no adapter, and clicks
        // on it are ignored.
        try {
            categories.addAll(CategoryDao.getFirstCategories());
            adapter = new CategoryMenuAdapter(APP.getInstance(), R.layout.item_list_menu, categories);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        popupWindow.setAdapter(adapter);
        // A final copy is needed because the anonymous listener can only capture effectively final
        // locals.
        final CategoryMenuAdapter menuAdapter = adapter;
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (menuAdapter != null) {
                    WheelItem item = (WheelItem) menuAdapter.getItem(position);
                    professionEdit.setText(item.name);
                    // Stores the code that onClickSaveBtn reads back through getTag.
                    professionEdit.setTag(item.code);
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow.show();
    }

    @Override
    public void onClick(View v) {
        // The text field's click listener routes here, so tapping it opens the category popup.
        switch (v.getId()) {
            case R.id.selectEditText:
                onClickProfessionEdit(v);
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Setting the text from a popup selection also lands here, which enables the Ok button
        // once a category is chosen.
        findViewById(R.id.ok).setEnabled(professionEdit.getText().length() > 0);
    }
}
