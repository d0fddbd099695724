/*
 * Collects the details for registering as an adviser, either a studio or a company, and passes
 * them on to a plan-selection screen. onViewCreated wires the views first, then the type radio
 * group, which changes the identity-number label, the name hint and the length limit. Category
 * comes from a popup list and area from a separate picker activity, and each keeps its display
 * text in the field and its code in the field's tag, which requestRegister reads back. The avatar
 * goes through ImagePicker and a crop result and is then uploaded, so only the returned URL is
 * sent. A shared text watcher keeps the register button enabled only while the required fields are
 * filled.
 */
package com.garrino.module.more.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.ListPopupWindow;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.soundcloud.android.crop.Crop;
import com.garrino.app.application.APP;
import com.garrino.app.base.util.ImageUtils;
import com.garrino.app.base.view.BaseFragment;
import com.garrino.app.database.CategoryDao;
import com.garrino.app.util.KeyboardHelper;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.AdviserRegisterRequest;
import com.garrino.module.common.model.Attach;
import com.garrino.module.common.model.AttachRequest;
import com.garrino.module.common.model.WheelItem;
import com.garrino.module.common.view.SelectCategoryActivity;
import com.garrino.module.more.core.AttachUploader;
import com.garrino.module.more.core.CategoryMenuAdapter;
import com.garrino.module.more.core.ImagePicker;
import com.garrino.xiaosi.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A simple {@link Fragment} subclass.
 */
public class GarrinoRegisterFragment extends BaseFragment implements TextWatcher, View.OnClickListener {

    /**
     * Bundle key for the item number, written by newInstance and read back in onCreate.
     */
    private static final String ARG_ITEM_NUMBER = "arg_item_number";

    /**
     * Request code sent with the plan-selection launch; the tab activity finishes itself when this
     * code comes back with RESULT_OK.
     */
    public static final int REQUEST_CODE_PLAN_SELECT = 10;
    /**
     * Request code for the area picker; a successful result with this code is handled first in
     * onActivityResult and ends there.
     */
    public static final int REQUEST_CODE_SELECT_AREA = 11;
    private EditText mGarrinoNameEdit;
    private EditText mIdentifyNumberEdit;
    private EditText mAdviserCategoryEdit;
    private EditText mAreaInput;
    private EditText mAddressInput;
    private Button mRegisterBtn;
    /**
     * 1 for studio, 2 for company; it starts as studio and only the radio group listener changes
     * it. It decides whether the identity number is sent as idcard or orgcode.
     */
    private int mAdviserType = 1;
    /**
     * Taken from the arguments; it is -1 when the bundle lacks the key and stays 0 when there are
     * no arguments at all.
     */
    private int mItemNumber;
    private ImageView mAvatar;
    /**
     * Created anew on each avatar tap and null until the first tap, so onActivityResult forwards
     * results to it only after one.
     */
    private ImagePicker mImagePick;
    /**
     * URL returned by the avatar upload, null until an upload succeeds; it is sent as the
     * request's avatar.
     */
    private String avatarUrl;

    public GarrinoRegisterFragment() {
        // Required empty public constructor
    }

    /**
     * @return A new instance of fragment GarrinoRegisterFragment.
     */
    public static GarrinoRegisterFragment newInstance(int itemNumber) {
        // The item number goes in the arguments bundle, so it is restored along with the fragment.
        GarrinoRegisterFragment fragment = new GarrinoRegisterFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ITEM_NUMBER, itemNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mItemNumber = getArguments().getInt(ARG_ITEM_NUMBER, -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_garrino_register, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, because initData uses the radio group that initView looks up,
        // together with the root view from getView.
        initView(view);
        initData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initView(View view) {
        mAvatar = (ImageView) view.findViewById(R.id.avatar);
        mAddressInput = ((EditText) view.findViewById(R.id.addressInput));
        mAreaInput = ((EditText) view.findViewById(R.id.areaInput));
        mIdentifyNumberEdit = ((EditText) view.findViewById(R.id.identifyNumberEdit));
        mAdviserCategoryEdit = ((EditText) view.findViewById(R.id.adviserCategoryEdit));
        mAdviserTypeEdit = ((RadioGroup) view.findViewById(R.id.adviserType));
        mGarrinoNameEdit = ((EditText) view.findViewById(R.id.garrinoNameEdit));
        mRegisterBtn = ((Button) view.findViewById(R.id.registerBtn));

        // All four taps go through onClick and are told apart by view id.
        mAvatar.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);
        mAreaInput.setOnClickListener(this);
        mAdviserCategoryEdit.setOnClickListener(this);

        // One watcher serves five fields. Category and area are filled by setText from the popup
        // and the picker, which also fires the watcher, so the button state refreshes after those
        // selections too.
        mGarrinoNameEdit.addTextChangedListener(this);
        mIdentifyNumberEdit.addTextChangedListener(this);
        mAdviserCategoryEdit.addTextChangedListener(this);
        mAddressInput.addTextChangedListener(this);
        mAreaInput.addTextChangedListener(this);
    }

    private RadioGroup mAdviserTypeEdit;

    private void initData() {
        // Looked up once and captured by the listener, which relabels it on each type change.
        final TextView identifyNumberLabel = ((TextView) getView().findViewById(R.id.identifyNumberLabel));
        mAdviserTypeEdit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // For example, choosing company sets type 2, switches the label to the
                // organisation code and limits the number field to 10 characters, while studio
                // allows 18 for an ID card number. Any other id leaves everything unchanged.
                switch (checkedId) {
                    case R.id.studioRadio:
                        mAdviserType = 1;
                        identifyNumberLabel.setText(R.string.id_card_number);
                        mGarrinoNameEdit.setHint("输入工作室名称");
                        mIdentifyNumberEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
                        break;
                    case R.id.companyRadio:
                        mAdviserType = 2;
                        identifyNumberLabel.setText(R.string.org_code);
                        mGarrinoNameEdit.setHint("输入公司名称");
                        mIdentifyNumberEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar:
                onClickAvatar();
                break;
            case R.id.registerBtn:
                requestRegister();
                break;
            case R.id.adviserCategoryEdit:
                // The category field opens a popup rather than taking typed input, so the keyboard
                // is hidden first.
                KeyboardHelper.hideSoftInput(getActivity());
                onClickAdviserCategory();
                break;
            case R.id.areaInput:
                onClickAreaInput();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful area result is consumed here: the name goes into the field and the
        // code into its tag for requestRegister.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_SELECT_AREA) {
                mAreaInput.setText(data.getStringExtra("extra_result_name"));
                mAreaInput.setTag(data.getStringExtra("extra_result_code"));
                return;
            }
        }
        // Every other result, cancelled ones included, goes to the picker and then to the crop
        // handler, which acts only on a successful crop result.
        if (mImagePick != null) {
            mImagePick.onActivityResult(requestCode, resultCode, data);
        }
        onActivityResultForCrop(requestCode, resultCode, data);
    }

    private void onActivityResultForCrop(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && Crop.REQUEST_CROP == requestCode) {
            // Uploads the cropped image; the progress dialog is hidden on both success and
            // failure.
            final Uri uri = Crop.getOutput(data);
            showProgress("请稍后...");
            AttachUploader.uploadAvatar(AttachRequest.MODULE_ID_DEFAULT, uri, new Callback() {
                @Override
                public void success(Object o, Response response) {
                    onUploaded((Attach) o, response);
                }

                public void onUploaded(Attach attach, Response response) {
                    // The server URL is kept for the request, while the avatar view shows the
                    // local cropped image and falls back to the default drawable if that image
                    // cannot load.
                    avatarUrl = attach.url;
                    ImageUtils.displayUriErrorOnly(uri, mAvatar, R.drawable.bg_avatar_default);
                    hideProgress();
                }

                @Override
                public void failure(RetrofitError error) {
                    hideProgress();
                    RetrofitHelper.handleErrorWithMessage(error, "操作失败");
                }
            });
        }
    }

    private void onClickAvatar() {
        mImagePick = new ImagePicker(this);
        mImagePick.show();
    }

    private void onClickAdviserCategory() {
        // Anchored under the category field and listing the top-level categories from the local
        // database.
        final ListPopupWindow popup = new ListPopupWindow(getActivity());
        popup.setAnchorView(mAdviserCategoryEdit);
        CategoryMenuAdapter adapter = null;
        final List<WheelItem> list = new ArrayList<>();
        try {
            list.addAll(CategoryDao.getFirstCategories());
            adapter = new CategoryMenuAdapter(APP.getInstance(), R.layout.item_list_category_menu, list);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        popup.setAdapter(adapter);
        final CategoryMenuAdapter capturedAdapter = adapter;
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (capturedAdapter != null) {
                    WheelItem item = capturedAdapter.getItem(position);
                    mAdviserCategoryEdit.setText(item.name);
                    // The code is kept in the tag, and requestRegister casts it to Integer.
                    mAdviserCategoryEdit.setTag(item.code);
                    popup.dismiss();
                }
            }
        });
        popup.show();
    }

    private void onClickAreaInput() {
        // The picker's result arrives back here under REQUEST_CODE_SELECT_AREA.
        SelectCategoryActivity.start(this, "选择地区", 1, REQUEST_CODE_SELECT_AREA);
    }

    private void requestRegister() {
        // Built from the current field values; category and area come from the tags set by the
        // popup and the picker, not from the visible text.
        AdviserRegisterRequest request = new AdviserRegisterRequest();
        request.name = mGarrinoNameEdit.getText().toString().trim();
        request.adviserType = mAdviserType;
        request.category = (Integer) mAdviserCategoryEdit.getTag();
        request.area = (String) mAreaInput.getTag();
        request.street = mAddressInput.getText().toString().trim();
        request.avatar = avatarUrl;
        // Only one of idcard and orgcode is set, matching the chosen type.
        if (mAdviserType == 1) {
            request.idcard = mIdentifyNumberEdit.getText().toString().trim();
        } else {
            request.orgcode = mIdentifyNumberEdit.getText().toString().trim();
        }
        // Started from the host activity with REQUEST_CODE_PLAN_SELECT, the code that activity
        // checks in order to close the registration screen.
        GarrinoPlanSelectActivity.start(getActivity(), request, REQUEST_CODE_PLAN_SELECT);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The button is enabled only when name, identity number, category and area are all
        // non-empty; the street address is optional. Name and identity number are trimmed, as
        // they are sent, so whitespace alone does not count as filled.
        if (mGarrinoNameEdit.getText().toString().trim().length() > 0
                && mIdentifyNumberEdit.getText().toString().trim().length() > 0
                && mAdviserCategoryEdit.getText().length() > 0
                && mAreaInput.getText().length() > 0) {
            mRegisterBtn.setEnabled(true);
        } else {
            mRegisterBtn.setEnabled(false);
        }
    }
}
