/*
 * Lets an adviser submit a certification request for one profession. The adviser picks an apply
 * level, can attach up to three certificate images, and then submits. The profession and user id
 * arrive as intent extras set by start. initView wires the two EditItemView fields and the
 * add-image button, and initData fills them from the profession. Every text change in either field
 * re-runs checkDataValid, which enables the submit button only when both fields are filled.
 * Submitting uploads the chosen image Uris first, strips fields from the returned attachment
 * records, then posts the level and attachments; on success the screen closes and a
 * ProfessionChangedEvent is broadcast.
 */
package com.garrino.module.more.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.ListPopupWindow;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrino.app.base.util.ImageUtils;
import com.garrino.app.application.APP;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.database.CategoryDao;
import com.garrino.app.global.Event;
import com.garrino.app.util.DisplayUtil;
import com.garrino.app.util.StringUtils;
import com.garrino.app.util.ToastUtil;
import com.garrino.app.widget.EditItemView;
import com.garrino.module.common.api.AdviserAuthApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.Adviser;
import com.garrino.module.common.model.AdviserProfession;
import com.garrino.module.common.model.Attach;
import com.garrino.module.common.model.ListResponse;
import com.garrino.module.common.model.WheelItem;
import com.garrino.module.common.model.GarrinoProfessionAuthRequest;
import com.garrino.module.common.view.AddImagesActivity;
import com.garrino.module.more.core.AttachUploader;
import com.garrino.module.more.core.CategoryMenuAdapter;
import com.garrino.xiaosi.R;
import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 专业认证
 */
public class GarrinoProfessionAuthActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    /**
     * Intent extra keys shared by start and getIntentData; the profession travels as a
     * Serializable.
     */
    private static final String EXTRA_ADVISER_ID = "EXTRA_ADVISER_ID";
    private static final String EXTRA_GARRINO_PROFESSION = "extra_garrino_profession";
    private AdviserProfession mProfession;
    private EditItemView mProfessionItem;
    private EditItemView mApplyLevelItem;
    /**
     * Level code that gets submitted. It starts as the profession's stored level and is replaced
     * by the code of the item picked in the level popup, separately from the label shown in the
     * field.
     */
    private int mApplyLevel;
    private long mUserId;
    private Button mAuthBtn;
    private ImageView mAddImageBtn;
    private LinearLayout mImageLayout;
    public static final int MAX_IMAGE_NUMBER = 3;
    private TextView mRemarkText;
    /**
     * Uris chosen in AddImagesActivity. Each pick result replaces the whole list, and a non-empty
     * list is uploaded before the request.
     */
    private List<Uri> mImageUriList = new ArrayList<>();
    private AdviserAuthApi mAuthService;
    private static final int REQUEST_CODE_IMAGE_PICK = 10;

    /**
     * Both extras are needed, since getIntentData treats a missing profession or a user id of -1
     * as a data error.
     */
    public static void start(Context context, long userId, AdviserProfession profession) {
        Intent intent = new Intent(context, GarrinoProfessionAuthActivity.class);
        intent.putExtra(EXTRA_ADVISER_ID, userId);
        intent.putExtra(EXTRA_GARRINO_PROFESSION, profession);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent data is read before the layout is installed; initView and initData both
        // dereference mProfession.
        getIntentData();
        setContentView(R.layout.activity_garrino_profession_auth);
    }

    private void getIntentData() {
        try {
            mProfession = (AdviserProfession) getIntent().getSerializableExtra(EXTRA_GARRINO_PROFESSION);
            // -1 is the default when the extra is absent, and it is the missing-id marker checked
            // below.
            mUserId = getIntent().getLongExtra(EXTRA_ADVISER_ID, -1);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // A blank profession replaces a missing one, so later reads of status, level, remark and
        // id find an object instead of null.
        if (mProfession == null || mUserId == -1) {
            mProfession = new AdviserProfession();
            onDataException();
        }
    }

    @Override
    protected void initView() {
        mProfessionItem = (EditItemView) findViewById(R.id.professionItem);
        mApplyLevelItem = (EditItemView) findViewById(R.id.applyLevelItem);
        mAuthBtn = (Button) findViewById(R.id.authBtn);
        mAddImageBtn = (ImageView) findViewById(R.id.addImageBtn);
        mRemarkText = (TextView) findViewById(R.id.remarkText);
        mImageLayout = (LinearLayout) findViewById(R.id.imageLayout);

        mApplyLevelItem.setOnClickListener(this);
        mAddImageBtn.setOnClickListener(this);
        mProfessionItem.addTextChangedListener(this);
        mApplyLevelItem.addTextChangedListener(this);
        // Only when status is 6 does the profession field become read-only and open the category
        // popup on click; otherwise it is typed freely and has no click listener.
        if (6 == mProfession.status)
        {
             mProfessionItem.setEditable(false);
            mProfessionItem.setOnClickListener(this);
        }
        else
        {

            mProfessionItem.setEditable(true);
        }

    }

    @Override
    protected void initData() {
        mAuthService = RetrofitHelper.getAdapter().create(AdviserAuthApi.class);
        setTitleText(R.string.title_activity_garrino_profession_auth);
        // Seeding from the stored level means a resubmit that never opens the level popup still
        // sends the existing value.
        mApplyLevel = mProfession.level;
        mProfessionItem.setEditText(StringUtils.nullToEmpty(mProfession.categoryName));
        //等级为0的时候显示为空
        if(mApplyLevel==0){
            // An empty level text makes checkDataValid keep the submit button disabled until a
            // level is picked.
            mApplyLevelItem.setEditText("");
        }else{
            mApplyLevelItem.setEditText(StringUtils.nullToEmpty(Adviser.getLevelText(mProfession.level)));
        }


        // The remark shows only when status is not 2 and the remark is non-empty; status 2 always
        // hides it.
        if(2!=mProfession.status){
            if (TextUtils.isEmpty(mProfession.remark)) {
                mRemarkText.setVisibility(View.GONE);
            } else {
                mRemarkText.setVisibility(View.VISIBLE);
                mRemarkText.setText(StringUtils.nullToEmpty(mProfession.remark));
            }
        }else{
            mRemarkText.setVisibility(View.GONE);
        }
    }



    @Override
    public void onClick(View v) {
        // A click can come from the item itself or from its inner selectEditText child, so both
        // are matched.
        if (v.equals(mApplyLevelItem) || v.equals(mApplyLevelItem.findViewById(R.id.selectEditText))) {
            onClickApplyLevel(v);
        } else if (v.equals(mAddImageBtn)) {
            // The current list and the cap of MAX_IMAGE_NUMBER go to the picker; its result
            // returns under REQUEST_CODE_IMAGE_PICK.
            AddImagesActivity.startForResult(this, mImageUriList, MAX_IMAGE_NUMBER, REQUEST_CODE_IMAGE_PICK);
        } else if (v.equals(mProfessionItem) || v.equals(mProfessionItem.findViewById(R.id.selectEditText))) {
            onClickProfessionEdit(v);
        }

    }

    public void onClickApplyLevel(View view) {
        final ListPopupWindow popup = new ListPopupWindow(this);

        // Four fixed levels, listed from code 4 down to 1, each labelled by Adviser.getLevelText.
        List<WheelItem> mProfessionMenu = new ArrayList<>();
        CategoryMenuAdapter tmpAdapter = null;
        try {
            mProfessionMenu.add(new WheelItem(4, Adviser.getLevelText(4)));
            mProfessionMenu.add(new WheelItem(3, Adviser.getLevelText(3)));
            mProfessionMenu.add(new WheelItem(2, Adviser.getLevelText(2)));
            mProfessionMenu.add(new WheelItem(1, Adviser.getLevelText(1)));

            // If building the menu throws, tmpAdapter stays null; the popup still opens, but the
            // null check below ignores item clicks.
            tmpAdapter = new CategoryMenuAdapter(APP.getInstance(), R.layout.item_list_menu, mProfessionMenu);
        } catch (Exception e) {
            e.printStackTrace();
        }

        popup.setAnchorView((EditText) mApplyLevelItem.findViewById(R.id.selectEditText));
        final CategoryMenuAdapter finalAdapter = tmpAdapter;
        popup.setAdapter(finalAdapter);

        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (finalAdapter != null) {
                    popup.dismiss();
                    WheelItem item = (WheelItem)finalAdapter.getItem(position);
                    // doAuthRequest sends the numeric code, not the label; for example, picking
                    // the second row stores 3.
                    mApplyLevel = item.code;
                    mApplyLevelItem.setEditText(StringUtils.nullToEmpty(item.name));
                }
            }
        });
        popup.show();
    }

    public void onClickProfessionEdit(View view) {
        final EditText editText = (EditText) mProfessionItem.findViewById(R.id.selectEditText);
        final ListPopupWindow popup = new ListPopupWindow(this);
        popup.setAnchorView(editText);

        List<WheelItem> mProfessionMenu = new ArrayList<>();
        CategoryMenuAdapter tmpAdapter = null;
        try {
            // Menu items come from the local category database; a SQLException leaves the adapter
            // null and selections are ignored.
            mProfessionMenu.addAll(CategoryDao.getFirstCategories());
            tmpAdapter = new CategoryMenuAdapter(APP.getInstance(), R.layout.item_list_menu, mProfessionMenu);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        final CategoryMenuAdapter finalAdapter = tmpAdapter;
        popup.setAdapter(finalAdapter);

        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (finalAdapter != null) {
                    WheelItem menu = (WheelItem) finalAdapter.getItem(position);
                    // The chosen name fills the field, and the category code is kept as the
                    // EditText's tag.
                    editText.setText(menu.name);
                    editText.setTag(menu.code);
                    popup.dismiss();
                }
            }
        });
        popup.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_IMAGE_PICK) {
            // The picker returns its full selection under extra_result, which replaces the
            // previous list instead of adding to it.
            mImageUriList = (List<Uri>) data.getSerializableExtra("extra_result");

            int uriSize = mImageUriList.size();

            // Clearing the layout also removes the add button, so it is re-appended after the
            // thumbnails to stay last.
            mImageLayout.removeAllViews();

            if (mImageUriList != null && uriSize > 0) {
                // At most MAX_IMAGE_NUMBER thumbnails are drawn. For example, five returned Uris
                // show only the first three, though all five stay in mImageUriList.
                for (int i = 0; i < uriSize && i < MAX_IMAGE_NUMBER; i++) {
                    ImageView imageView = new ImageView(this);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(IMAGE_THUMB_SIZE, IMAGE_THUMB_SIZE);
                    layoutParams.setMargins(10, 0, 10, 0);
                    imageView.setLayoutParams(layoutParams);
                    ImageUtils.displayUriCropped(mImageUriList.get(i), imageView, R.drawable.ic_upload_default);
                    mImageLayout.addView(imageView);
                }
            }
            mImageLayout.addView(mAddImageBtn);
        }
    }

    /**
     * Resolved once when the activity instance is constructed, from the image_thumb_size
     * dimension, and used as both width and height.
     */
    private final int IMAGE_THUMB_SIZE = (int) DisplayUtil.getDimension2(R.dimen.image_thumb_size);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Fires for edits in both the profession and level fields, so the button state follows
        // every change.
        checkDataValid();
    }

    private void checkDataValid() {
        String profession = mProfessionItem.getEditText();
        String level = mApplyLevelItem.getEditText();
        if (level.isEmpty() || profession.isEmpty()) {
            //数据不合法
            mAuthBtn.setEnabled(false);
        } else {
            //数据合法
            mAuthBtn.setEnabled(true);
        }

    }

    public void onClickAuth(View view) {
        // Status 2 asks for confirmation before resubmitting; any other status submits straight
        // away.
        if (mProfession.status == 2) {
            new AlertDialog.Builder(this)
                    .setMessage("是否确定要重新认证？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startAuth();
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        } else {
            startAuth();
        }
    }

    /**
     * Chooses between two paths: upload then request, or a direct request with no attachments when
     * no image was picked.
     */
    private void startAuth() {
        // upload the pic first
        if (mImageUriList != null && !mImageUriList.isEmpty()) {
            doUploadImage();
        } else {
            doAuthRequest(null);
        }
    }

    private void doUploadImage() {
        // The two literal arguments pass unchanged to AttachUploader. The certification request is
        // sent only from the success callback, so a failed upload never submits.
        AttachUploader.uploadCertificate("0",
                "adviser_cert", mImageUriList, new Callback<ListResponse<Attach>>() {
                    @Override
                    public void success(ListResponse<Attach> listResponse, Response response) {
                        onUploaded(listResponse, response);
                    }

                    public void onUploaded(ListResponse<Attach> simpleResponse, Response response) {
                        List<Attach> attachList = simpleResponse.data;
                        // clear the useless data
                        for (Attach attach : attachList) {
                            // After this loop each attachment sent with the request keeps only the
                            // fields other than mime, module, moduleId and name.
                            attach.mime = null;
                            attach.module = null;
                            attach.moduleId = null;
                            attach.name = null;
                        }
                        doAuthRequest(attachList);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        RetrofitHelper.handleError(error);
                        hideProgress();
                    }
                });
        // The progress indicator appears once the upload has started; the upload failure callback
        // and both doAuthRequest callbacks hide it.
        showProgress();
    }

    private void doAuthRequest(List<Attach> attachList) {
        GarrinoProfessionAuthRequest request = new GarrinoProfessionAuthRequest();
        request.level = mApplyLevel;
        // attachList is null when no image was chosen, so the request then carries the level
        // alone.
        request.attachs = attachList;
        // The profession id is converted with intValue for the API call.
        mAuthService.submitProfessionCertificate(mProfession.id.intValue(), request, new Callback<Object>() {
            @Override
            public void success(Object simpleResponse, Response response) {
                hideProgress();
                ToastUtil.show("提交成功");
                // The screen closes first, then a ProfessionChangedEvent goes out on the default
                // EventBus for its subscribers.
                finish();
                EventBus.getDefault().post(new Event.ProfessionChangedEvent());
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleError(error);
                hideProgress();
            }
        });
    }

}
