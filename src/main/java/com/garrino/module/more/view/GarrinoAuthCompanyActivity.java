/*
 * Collects a company's certification details (name, legal person, registration code, founding
 * date, business term and scope) plus optional certificate images, and submits them for the
 * adviser id given in the intent. The apply button is enabled only while all six fields are
 * non-empty, rechecked after every text change. With images picked, submitting first uploads them
 * through AttachUploader, clears several fields on each returned Attach, and then posts
 * GarrinoAuthCompanyRequest. With no images it posts directly with null attachments. Success
 * closes the screen and posts an AuthChangedEvent.
 */
package com.garrino.module.more.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.garrino.app.base.util.ImageUtils;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.global.Event;
import com.garrino.app.util.ToastUtil;
import com.garrino.app.widget.EditItemView;
import com.garrino.module.common.api.AdviserAuthApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.Attach;
import com.garrino.module.common.model.ListResponse;
import com.garrino.module.common.model.GarrinoAuthCompanyRequest;
import com.garrino.module.common.view.AddImagesActivity;
import com.garrino.module.more.core.AttachUploader;
import com.garrino.xiaosi.R;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** 迅答认证 ：填写公司信息 */
public class GarrinoAuthCompanyActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    /**
     * Intent key for the adviser id; a value of -1 marks it as missing.
     */
    private static final String EXTRA_ADVISER_ID = "EXTRA_ADVISER_ID";
    /**
     * Request code for AddImagesActivity; onActivityResult acts only on results carrying it.
     */
    private static final int REQUEST_CODE_IMAGE_PICK = 10;
    private long mAdviserId;
    private EditItemView mNameItem;
    private EditItemView mLegalPersonItem;
    private EditItemView mIdentifyNumberItem;
    private EditItemView mCreateTimeItem;
    private EditItemView mEndTimeItem;
    private EditItemView mBusinessArea;
    private ImageView mAddImage;
    private Button mApplyBtn;

    private AdviserAuthApi mAuthService;
    /**
     * Sent as the request level; it is not assigned in this class, so it holds the int default 0.
     */
    private int mApplyLevel;
    /**
     * Starts empty, is handed to the picker each time it opens, and is replaced by the list the
     * picker returns.
     */
    private List<Uri> mImageUriList = new ArrayList<>();

    /**
     * The expertId argument is stored under EXTRA_ADVISER_ID and read back as mAdviserId.
     */
    public static void start(Context context, long expertId) {
        Intent intent = new Intent(context, GarrinoAuthCompanyActivity.class);
        intent.putExtra(EXTRA_ADVISER_ID, expertId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_my_garrino_auth_company);
    }

    private void getIntentData() {
        try {
            // getLongExtra returns -1 when the extra is absent, and that value triggers
            // onDataException below.
            mAdviserId = getIntent().getLongExtra(EXTRA_ADVISER_ID, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mAdviserId == -1) {
            onDataException();
        }
    }

    @Override
    protected void initView() {
        mNameItem = (EditItemView) findViewById(R.id.nameItem);
        mLegalPersonItem = (EditItemView) findViewById(R.id.legalPersonItem);
        mIdentifyNumberItem = (EditItemView) findViewById(R.id.identifyNumberItem);
        mCreateTimeItem = (EditItemView) findViewById(R.id.createTimeItem);
        mEndTimeItem = (EditItemView) findViewById(R.id.endTimeItem);
        mBusinessArea = (EditItemView) findViewById(R.id.businessArea);
        mAddImage = (ImageView) findViewById(R.id.addImage);
        mApplyBtn = (Button) findViewById(R.id.ok);

        // Only the add-image view and the create-date item get click handling; the other items are
        // typed into.
        mAddImage.setOnClickListener(this);
        mCreateTimeItem.setOnClickListener(this);

        // Every field reports to afterTextChanged, which reruns checkDataValid.
        mNameItem.addTextChangedListener(this);
        mLegalPersonItem.addTextChangedListener(this);
        mIdentifyNumberItem.addTextChangedListener(this);
        mCreateTimeItem.addTextChangedListener(this);
        mEndTimeItem.addTextChangedListener(this);
        mBusinessArea.addTextChangedListener(this);

    }

    @Override
    protected void initData() {
        mAuthService = RetrofitHelper.getAdapter().create(AdviserAuthApi.class);
        setTitleText("资料认证");
    }

    /**
     * With no picked images it submits straight away with null attachments; otherwise it uploads
     * first and submits from the upload callback.
     */
    public void onClickAuth(View view) {
        if (mImageUriList == null || mImageUriList.isEmpty()) {
            doAuthRequest(null);
        } else {
            doUploadImage();
        }
    }

    private void doUploadImage() {
        AttachUploader.uploadCertificate("0", "adviser_cocert", mImageUriList, new Callback<ListResponse<Attach>>() {

            @Override
            public void success(ListResponse<Attach> response, Response response2) {
                List<Attach> attachList = response.data;
                // Clears mime, module, moduleId and name on each returned attachment before the
                // list goes into the request.
                for (Attach attach : attachList) {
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
        // Progress is shown after the upload starts and is hidden by whichever callback ends the
        // chain: upload failure or the submit result.
        showProgress();
    }

    private void doAuthRequest(List<Attach> attachList) {
        GarrinoAuthCompanyRequest requestParams = new GarrinoAuthCompanyRequest();
        // Field texts are sent as entered; while the button is enabled, checkDataValid has found
        // each one non-empty.
        requestParams.name = mNameItem.getEditText();
        requestParams.level = mApplyLevel;
        requestParams.adviserId = mAdviserId;
        requestParams.businessScope = mBusinessArea.getEditText();
        requestParams.businessTerm = mEndTimeItem.getEditText();
        requestParams.foundedDate = mCreateTimeItem.getEditText();
        requestParams.legalPerson = mLegalPersonItem.getEditText();
        requestParams.regCode = mIdentifyNumberItem.getEditText();
        requestParams.attachs = attachList;

        mAuthService.submitCompanyAuth(requestParams, new Callback<Object>() {

            @Override
            public void success(Object obj, Response response) {
                hideProgress();
                ToastUtil.show("提交成功");
                // The screen closes, then AuthChangedEvent(1) is broadcast to listeners.
                finish();
                EventBus.getDefault().post(new Event.AuthChangedEvent(1));
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleError(error);
                hideProgress();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mAddImage)) {
            AddImagesActivity.startForResult(this, mImageUriList, REQUEST_CODE_IMAGE_PICK);
        } else if (v.equals(mCreateTimeItem) || v.equals(mCreateTimeItem.findViewById(R.id.selectEditText))) {
            onClickCreateTimeItem(v);
        }
    }

    private void onClickCreateTimeItem(View v) {
        SlideDateTimeListener listener = new SlideDateTimeListener() {

            @Override
            public void onDateTimeCancel() {
            }

            @Override
            public void onDateTimeSet(Date date) {
                // The picked date is written as zero-padded year-month-day text into the
                // create-time field.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String str = sdf.format(date);
                mCreateTimeItem.setEditText("" + str);
            }
        };
        // The picker opens on the current date; cancelling leaves the field unchanged.
        SlideDateTimePicker picker = new SlideDateTimePicker.Builder(getSupportFragmentManager())
                .setListener(listener).setInitialDate(new Date()).build();
        picker.setDefaultDateSelector(false);
        picker.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_IMAGE_PICK) {
            // The whole list is replaced by the picker's "extra_result". The thumbnail shows the
            // first image cropped, or the add-button drawable when the list is empty or null.
            mImageUriList = (List<Uri>) data.getSerializableExtra("extra_result");
            if (mImageUriList != null && mImageUriList.size() > 0) {
                Uri uri = mImageUriList.get(0);
                ImageUtils.displayUriCropped(uri, mAddImage, R.drawable.btn_add);
            } else {
                ImageUtils.displayResourceCropped(R.drawable.btn_add, mAddImage, R.drawable.btn_add);
            }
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
        checkDataValid();
    }

    /**
     * Enables the apply button only when all six items are non-empty; any empty field disables it
     * again.
     */
    private void checkDataValid() {
        if (!mNameItem.getEditText().isEmpty() && !mLegalPersonItem.getEditText().isEmpty()
            && !mIdentifyNumberItem.getEditText().isEmpty() && !mCreateTimeItem.getEditText().isEmpty()
            && !mEndTimeItem.getEditText().isEmpty() && !mBusinessArea.getEditText().isEmpty()) {
            mApplyBtn.setEnabled(true);
        } else {
            mApplyBtn.setEnabled(false);
        }
    }

}
