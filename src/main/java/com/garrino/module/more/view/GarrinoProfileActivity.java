/*
 * Shows an adviser's account details (name, adviser type, id-card or organisation code, area and
 * street address) and lets the user edit the name, area and address. The User arrives as an intent
 * extra set by start. initData fills the setting rows and resolves the stored area code to a
 * province, city and area label on a pool thread, posting the result back to the UI thread. Name
 * and address are edited in a TzDialog and area through SelectCategoryActivity's result. Each
 * change updates mUser locally, sends a partial Adviser holding only that field plus the id, and
 * broadcasts a UserUpdateEvent on success.
 */
package com.garrino.module.more.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.TextView;

import com.garrino.app.base.util.ThreadPoolManager;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.database.AreaDataDao;
import com.garrino.app.global.Event;
import com.garrino.app.widget.SettingItemView;
import com.garrino.module.common.api.AdviserApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.Adviser;
import com.garrino.module.common.model.AreaData;
import com.garrino.module.common.model.User;
import com.garrino.module.common.view.SelectCategoryActivity;
import com.garrino.module.more.core.ImagePicker;
import com.garrino.xiaosi.R;
import de.greenrobot.event.EventBus;

import in.teze.widget.TzDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GarrinoProfileActivity extends BaseActivity implements View.OnClickListener {
    private static final String EXTRA_ADVISER = "extra_adviser";
    /**
     * User passed in through the intent; its adviser holds every field shown and edited here.
     */
    private User mUser;
    private SettingItemView vUserNameItem;
    private SettingItemView vAdviserTypeItem;
    private SettingItemView vIdentifyNumberItem;
    private SettingItemView vAreaItem;
    private SettingItemView vAddressItem;
    /**
     * Set only by onClickAvatarItem; when it exists, results that are not area picks are forwarded
     * to it.
     */
    private ImagePicker mImagePick;
    private AdviserApi mGarrinoService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            mUser = (User) getIntent().getSerializableExtra(EXTRA_ADVISER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A blank User keeps later reads from hitting null. Its adviser is still null, which makes
        // initData skip filling and onClick ignore taps.
        if (mUser == null) {
            mUser = new User();
            onDataException();
        }

        setContentView(R.layout.activity_my_garrino_account_profile);
    }

    @Override
    protected void initView() {
        showBackBtn(true);
        setTitleText(R.string.title_activity_garrino_account);

        vUserNameItem = (SettingItemView) findViewById(R.id.userNameItem);
        vAdviserTypeItem = (SettingItemView) findViewById(R.id.adviserTypeItem);
        vIdentifyNumberItem = (SettingItemView) findViewById(R.id.identifyNumberItem);
        vAreaItem = (SettingItemView) findViewById(R.id.areaItem);
        vAddressItem = (SettingItemView) findViewById(R.id.addressItem);

        vUserNameItem.setOnClickListener(this);
        vAdviserTypeItem.setOnClickListener(this);
        vIdentifyNumberItem.setOnClickListener(this);
        vAreaItem.setOnClickListener(this);
        vAddressItem.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mGarrinoService = RetrofitHelper.getAdapter().create(AdviserApi.class);
        // Nothing is filled when the user has no adviser record.
        if (mUser != null && mUser.adviser != null) {
            vUserNameItem.setDetailText(mUser.adviser.name);

            // The type text is computed from the raw value before a null is replaced by -1 below.
            String adviserTypeString = Adviser.getAdviserTypeText(mUser.adviser.adviserType);
            vAdviserTypeItem.setDetailText(adviserTypeString);
            // Turning null into -1 lets the comparison with 1 unbox safely; any value other than 1
            // shows the organisation code row.
            if(null == mUser.adviser.adviserType)
            {
                mUser.adviser.adviserType = -1;
            }

            if (mUser.adviser.adviserType == 1) { // 个人顾问
                vIdentifyNumberItem.setTitleText(R.string.id_card_number);
                vIdentifyNumberItem.setDetailText(mUser.adviser.idcard);
            } else {
                vIdentifyNumberItem.setTitleText(R.string.org_code);
                vIdentifyNumberItem.setDetailText(mUser.adviser.orgcode);
            }

            vAddressItem.setDetailText(mUser.adviser.street);

            setAreaItemData();
        }
    }

    /**
     * The AreaDataDao lookup runs on a ThreadPoolManager thread. Only the third dash-separated
     * part of the stored area is looked up; for example, "x-y-z" looks up "z".
     */
    private void setAreaItemData() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(mUser.adviser.area)) {
                    String[] array = mUser.adviser.area.split("-");
                    AreaData area = null;
                    try {
                        // A string with fewer than three parts throws here and is caught; like a
                        // lookup with no match, it leaves the area row unchanged.
                        area = AreaDataDao.findByCode(array[2]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (area != null) {
                        updateAreaItemUi(area);
                    }
                }
            }
        };

        ThreadPoolManager.getInstance().execute(runnable);
    }

    private void updateAreaItemUi(final AreaData areaData) {
        // The view is touched only on the UI thread, because the lookup finished on a pool thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vAreaItem.setDetailText(areaData.provinceName + "-" + areaData.cityName + "-" + areaData.name);
            }
        });
    }

    /**
     * Launches the screen with the user as a Serializable extra, which onCreate reads back.
     */
    public static void start(Context context, User user) {
        Intent intent = new Intent(context, GarrinoProfileActivity.class);
        intent.putExtra(EXTRA_ADVISER, user);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored when there is no adviser record, since every handler below edits
        // mUser.adviser.
        if (mUser.adviser == null) {
            return;
        }
        // Only the name, area and address rows react. The type and identify-number rows have
        // listeners but no case here, so tapping them does nothing.
        switch (v.getId()) {
            case R.id.userNameItem:
                onClickNameItem();
                break;
            case R.id.areaItem:
                onClickAreaItem();
                break;
            case R.id.addressItem:
                onClickAddressItem();
                break;
        }
    }

    private void onClickAvatarItem() {
        mImagePick = new ImagePicker(this);
        mImagePick.show();
    }

    private void onClickNameItem() {
        final TzDialog dialog = new TzDialog(this);
        dialog.setContentView(R.layout.dialog_edit_common);
        dialog.show(Gravity.CENTER, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        TextView titleText = (TextView) dialog.findViewById(R.id.titleText);
        titleText.setText("设置名称");

        final EditText editText = (EditText) dialog
                .findViewById(R.id.editText);
        editText.setText(mUser.adviser.name);

        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The trimmed text replaces the local name and the row text at once, before the
                // server call completes.
                mUser.adviser.name = editText.getText().toString().trim();
                vUserNameItem.setDetailText(mUser.adviser.name);

                // A fresh Adviser carries only the changed name, so every other field is left null
                // in the update payload.
                Adviser adviser = new Adviser();
                adviser.name = mUser.adviser.name;
                requestUpdate(adviser);
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void onClickAreaItem() {
        // The result comes back in onActivityResult under REQUEST_CODE_SELECT_AREA.
        SelectCategoryActivity.start(this,
                "选择地区", 1,
                REQUEST_CODE_SELECT_AREA);
    }

    private void onClickAddressItem() {
        final TzDialog dialog = new TzDialog(this);
        dialog.setContentView(R.layout.dialog_edit_common);
        dialog.show(Gravity.CENTER, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        TextView titleText = (TextView) dialog.findViewById(R.id.titleText);
        titleText.setText("设置地址");

        final EditText editText = (EditText) dialog
                .findViewById(R.id.editText);

        editText.setText(mUser.adviser.street);

        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mUser.adviser.street = editText.getText().toString().trim();
                vAddressItem.setDetailText(mUser.adviser.street);

                Adviser adviser = new Adviser();
                adviser.street = mUser.adviser.street;
                requestUpdate(adviser);
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public static final int REQUEST_CODE_SELECT_AREA = 10;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Area results read the name and code extras; the code, not the name, is stored in
        // adviser.area and sent.
        if (Activity.RESULT_OK == resultCode && REQUEST_CODE_SELECT_AREA == requestCode) {
            String areaName = data.getStringExtra("extra_result_name");
            String areaCode = data
                    .getStringExtra("extra_result_code");
            vAreaItem.setDetailText(areaName);
            mUser.adviser.area = areaCode;
            mUser.adviser.areaName = areaName;

            Adviser adviser = new Adviser();
            adviser.area = areaCode;
            requestUpdate(adviser);
        } else {
            // Every other result goes to the image picker, if one was opened.
            if (mImagePick != null) {
                mImagePick.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private void requestUpdate(Adviser adviser) {
        // The id is taken from the User, not from the adviser object.
        adviser.id = mUser.id;

        // mUser already holds the edited value, so the UserUpdateEvent posted on success carries
        // it. A failure shows a generic message and leaves the local edit in place.
        mGarrinoService.updateAdviser(adviser, new Callback<Object>() {
            @Override
            public void success(Object simpleResponse, Response response) {
                EventBus.getDefault().post(new Event.UserUpdateEvent(mUser));
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleErrorWithMessage(error, "操作失败");
            }
        });
    }

}
