/*
 * Collects a person-certification form for the adviser whose id comes in the launch intent, and
 * submits it through the AdviserAuthApi service. Every form field has a text watcher that re-runs
 * checkDataValid after each edit, so the submit button follows the four required fields. Education
 * is picked from a popup built from EducationDictionary, and its code is kept in mEducation apart
 * from the shown text; graduation date comes from a date picker. On submit, chosen images are
 * uploaded first through AttachUploader and the returned attachments go out with the form; with no
 * images the form is sent with null attachments. A successful submit finishes the screen and posts
 * an AuthChangedEvent on the default EventBus.
 */
package com.garrino.module.more.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.ListPopupWindow;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.garrino.app.global.Event;
import com.garrino.app.global.EducationDictionary;
import com.garrino.app.application.APP;
import com.garrino.app.base.util.ImageUtils;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.util.StringUtils;
import com.garrino.app.util.ToastUtil;
import com.garrino.app.widget.EditItemView;
import com.garrino.module.common.api.AdviserAuthApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.Attach;
import com.garrino.module.common.model.ListResponse;
import com.garrino.module.common.model.WheelItem;
import com.garrino.module.common.model.GarrinoAuthPersonRequest;
import com.garrino.module.common.view.AddImagesActivity;
import com.garrino.module.more.core.AttachUploader;
import com.garrino.module.more.core.CategoryMenuAdapter;
import com.garrino.xiaosi.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import de.greenrobot.event.EventBus;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 类描述：资料认证Activity
 */
public class GarrinoAuthPersonActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    private static final String EXTRA_GARRINO_PROFESSION = "extra_garrino_profession";

    /**
     * Intent extra key for the adviser id; start writes it and getIntentData reads it back.
     */
    private static final String EXTRA_ADVISER_ID = "EXTRA_ADVISER_ID";

    private EditItemView mEducationItem;
    private EditItemView mNameItem;
    private EditItemView mGraduateTime;
    //毕业院校
    private EditItemView mSchoolItem;
    //认证公司
    private EditItemView mWorkCompanyItem;
    //工作年限
    private EditItemView mWorkTimeItem;
    private EditItemView mCertifyPersonItem;
    private EditItemView mCertifyPhoneItem;
    private Button mApplyBtn;

    private ImageView mAddImage;
    private AdviserAuthApi mAuthService;

    //请求标示
    private static final int REQUEST_CODE_IMAGE_PICK = 10;
    //保存选择的图片URI
    private List<Uri> mImageUriList = new ArrayList<Uri>();

    private long mAdviserId;
    /**
     * Dictionary code of the chosen education, sent as request.education; it stays 0 until an item
     * is picked from the education popup.
     */
    private int mEducation;

    /**
     * Puts the adviser id in the intent; getIntentData treats -1 as a missing id, so callers must
     * pass a real id.
     */
    public static void start(Context context, long adviserId) {
        Intent intent = new Intent(context, GarrinoAuthPersonActivity.class);
        intent.putExtra(EXTRA_ADVISER_ID, adviserId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_my_garrino_auth_person);
    }

    private void getIntentData() {
        try {
            // -1 is returned when the extra is absent, and the check below hands that case to
            // onDataException.
            mAdviserId = getIntent().getLongExtra(EXTRA_ADVISER_ID, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //必要参数缺失
        if (mAdviserId == -1) {
            onDataException();
        }
    }

    @Override
    protected void initView() {
        mEducationItem = (EditItemView) findViewById(R.id.educationItem);
        mNameItem = (EditItemView) findViewById(R.id.nameItem);
        mGraduateTime = (EditItemView) findViewById(R.id.graduateTime);
        mSchoolItem = (EditItemView) findViewById(R.id.schoolItem);
        mWorkCompanyItem = (EditItemView) findViewById(R.id.workItem);
        mWorkTimeItem = (EditItemView) findViewById(R.id.workTimeItem);
        mCertifyPersonItem = (EditItemView) findViewById(R.id.certifyPersonItem);
        mCertifyPhoneItem = (EditItemView) findViewById(R.id.certifyPhoneItem);
        mAddImage = (ImageView) findViewById(R.id.addImage);
        mApplyBtn = (Button) findViewById(R.id.ok);

        mNameItem.setOnClickListener(this);

        // Graduation date and education open pickers through onClick instead of taking typed
        // input.
        mGraduateTime.setOnClickListener(this);

        mEducationItem.setOnClickListener(this);

        mAddImage.setOnClickListener(this);

        // Each watched field re-runs checkDataValid after an edit. Work company, work years and
        // both certifier fields are watched but are not required by that check.
        mNameItem.addTextChangedListener(this);
        mEducationItem.addTextChangedListener(this);
        mGraduateTime.addTextChangedListener(this);
        mSchoolItem.addTextChangedListener(this);
        mWorkCompanyItem.addTextChangedListener(this);
        mWorkTimeItem.addTextChangedListener(this);
        mCertifyPersonItem.addTextChangedListener(this);
        mCertifyPhoneItem.addTextChangedListener(this);
    }

    @Override
    protected void initData() {
        // Service used by doAuthRequest; it must exist before any submit.
        mAuthService = RetrofitHelper.getAdapter().create(AdviserAuthApi.class);
        setTitleText("资料认证");
    }

    @Override
    public void onClick(View v) {
        // The image view opens AddImagesActivity with the current URIs, and the chosen list comes
        // back in onActivityResult under REQUEST_CODE_IMAGE_PICK. The date and education branches
        // match either the item or its inner selectEditText child, so a click from either view
        // opens the same picker.
        if (v.equals(mAddImage)) {
            AddImagesActivity.startForResult(this, mImageUriList, REQUEST_CODE_IMAGE_PICK);
        } else if (v.equals(mGraduateTime) || v.equals(mGraduateTime.findViewById(R.id.selectEditText))) {
            onClickGraduateTime(v);
        } else if (v.equals(mEducationItem) || v.equals(mEducationItem.findViewById(R.id.selectEditText))) {
            onClickEducation(v);
        }
    }

    private void onClickGraduateTime(View view) {
        SlideDateTimeListener listener = new SlideDateTimeListener() {
            @Override
            public void onDateTimeSet(Date date) {
                // Formats as year, two-digit month and two-digit day joined by hyphens. Setting
                // the text fires the watcher, which re-checks the button.
                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String dateString = sDateFormat.format(date);
                mGraduateTime.setEditText("" + dateString);
            }

            // Cancelling leaves the previous date text unchanged.
            @Override
            public void onDateTimeCancel() {

            }
        };
        // The picker opens on the current date.
        SlideDateTimePicker slideDateTimePicker = new SlideDateTimePicker.Builder(getSupportFragmentManager())
                .setListener(listener)
                .setInitialDate(new Date())
                .build();
        slideDateTimePicker.setDefaultDateSelector(false);
        slideDateTimePicker.show();
    }

    //认证任务按钮点击
    public void onClickAuth(View view) {
        // With no images, the form is sent at once with null attachments. Otherwise the upload
        // runs first and doAuthRequest is called from its success callback. A null list, which
        // onActivityResult can store, counts as no images.
        if (mImageUriList == null || mImageUriList.isEmpty()) {
            //没有图片直接请求
            doAuthRequest(null);
        } else {
            doUploadImage();
        }
    }

    public void onClickEducation(View view) {
        final ListPopupWindow popupWindow = new ListPopupWindow(this);

        // One WheelItem per dictionary entry, with the key as code and the map value as label. The
        // row order follows the map's key-set iteration.
        List<WheelItem> data = new ArrayList<WheelItem>();
        CategoryMenuAdapter adapter;
        try {
            Iterator<Integer> it = EducationDictionary.map.keySet().iterator();
            while (it.hasNext()) {
                int key = it.next();

                data.add(new WheelItem(key, EducationDictionary.map.get(key)));
            }

            adapter = new CategoryMenuAdapter(APP.getInstance(),
                    R.layout.item_list_menu, data);
        } catch (Exception e1) {
            e1.printStackTrace();
            // If building the list throws, the popup is still shown with a null adapter, and the
            // click guard below ignores any selection.
            adapter = null;
        }

        popupWindow.setAnchorView(mEducationItem);
        popupWindow.setAdapter(adapter);
        final CategoryMenuAdapter menuAdapter = adapter;
        popupWindow.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        // Stores the code for the request and shows the label. The label text
                        // fires the watcher, so the education check in checkDataValid sees it.
                        if (menuAdapter != null) {
                            popupWindow.dismiss();

                            WheelItem wheelItem = (WheelItem) menuAdapter
                                    .getItem(position);
                            mEducation = wheelItem.code;
                            mEducationItem.setEditText(StringUtils.nullToEmpty(wheelItem.name));
                        }
                    }
                });
        popupWindow.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for the image request is handled; a cancelled pick keeps the previous
        // list.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_IMAGE_PICK) {
                // Replaces the whole list with the "extra_result" extra, which may be null.
                mImageUriList = (List<Uri>) data.getSerializableExtra("extra_result");
                if (mImageUriList != null && mImageUriList.size() > 0) {
                    // The add button shows the first chosen image as a thumbnail, and goes back to
                    // the add icon when the result list is empty.
                    ImageUtils.displayUriCropped(mImageUriList.get(0), mAddImage, R.drawable.btn_add);
                } else {
                    ImageUtils.displayResourceCropped(R.drawable.btn_add, mAddImage, R.drawable.btn_add);
                }
            }
        }
    }

    //上传图片
    private void doUploadImage() {
        // Progress is shown right after the upload starts. The failure callback hides it, while on
        // success it stays up until doAuthRequest's callbacks hide it.
        AttachUploader.uploadCertificate("0", "adviser_pecert", mImageUriList, new Callback<ListResponse<Attach>>() {
            @Override
            public void success(ListResponse<Attach> attachListResponse, Response response) {
                List<Attach> attachList = attachListResponse.data;
                //重置图片信息
                for (Attach item : attachList) {
                    item.mime = null;
                    item.module = null;
                    item.moduleId = null;
                    item.name = null;
                }
                doAuthRequest(attachList);
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleError(error);
                hideProgress();
            }
        });
        showProgress();
    }

    /**
     * Reads every field at send time. Fields with no text are sent as whatever the views return,
     * since only four fields are checked before the button is enabled.
     */
    private void doAuthRequest(List<Attach> attachs) {
        GarrinoAuthPersonRequest request = new GarrinoAuthPersonRequest();
        request.adviserId = mAdviserId;
        request.name = mNameItem.getEditText();
        request.education = mEducation;
        //毕业时间
        request.graduateDate = mGraduateTime.getEditText();
        //毕业院校
        request.graduateFrom = mSchoolItem.getEditText();
        //认证公司
        request.workCompany = mWorkCompanyItem.getEditText();
        // Work years must parse as an integer: "3" gives 3, while empty or non-numeric text
        // throws, is caught and leaves workYear unset.
        try {
            //工作年限
            request.workYear = Integer.valueOf(mWorkTimeItem.getEditText());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        //认证人称呼
        request.workAuth = mCertifyPersonItem.getEditText();
        //认证人手机
        request.workAuthPhone = mCertifyPhoneItem.getEditText();
        request.attachs = attachs;

        // On success: hide progress, show the toast, finish, then post AuthChangedEvent(1) for
        // subscribers. On failure the screen stays open with its data, so the user can retry.
        mAuthService.submitPersonAuth(request, new Callback<Object>() {
            @Override
            public void success(Object result, Response response) {
                hideProgress();
                ToastUtil.show("提交成功");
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
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        checkDataValid();
    }

    /**
     * Enables the button only when name, education, graduation date and school all have text; the
     * other fields and the images are optional.
     */
    private void checkDataValid() {
        boolean enable = true;
        //验证名字
        if (mNameItem.getEditText().isEmpty()) {
            enable = false;
        }
        //验证学历
        if (mEducationItem.getEditText().isEmpty()) {
            enable = false;
        }
        //验证毕业时间
        if (mGraduateTime.getEditText().isEmpty()) {
            enable = false;
        }
        //毕业学校
        if (mSchoolItem.getEditText().isEmpty()) {
            enable = false;
        }
        mApplyBtn.setEnabled(enable);
    }
}
