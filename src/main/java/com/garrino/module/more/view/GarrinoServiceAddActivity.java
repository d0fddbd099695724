/*
 * Screen for adding or editing one paid service of an adviser: it reads the adviser id, an
 * optional existing service and an add/edit flag from the launching intent, fills the form in edit
 * mode, and builds a new AdviserService from the inputs when saving. Price entry has two modes
 * chosen by a radio group: a list of up to six typed price rows, or one custom price. mMenuMap
 * holds the price types not yet taken by any row, so rows, the popup menu and delete buttons must
 * keep it in step. The profession picker draws its choices from a domain list loaded over the
 * network, and a successful save posts an EventBus event and closes the screen.
 */
package com.garrino.module.more.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.ListPopupWindow;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garrino.app.application.APP;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.util.StringUtils;
import com.garrino.app.util.ToastUtil;
import com.garrino.app.widget.EditItemView;
import com.garrino.module.common.api.AdviserApi;
import com.garrino.module.common.api.AdviserDomainApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.AdviserProfession;
import com.garrino.module.common.model.AdviserService;
import com.garrino.module.common.model.ListResponse;
import com.garrino.module.common.model.WheelItem;
import com.garrino.module.more.core.AreaPickerDialog;
import com.garrino.module.more.core.CategoryMenuAdapter;
import com.garrino.xiaosi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import de.greenrobot.event.EventBus;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GarrinoServiceAddActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    /**
     * Intent extra keys shared by start() and getIntentData(); both sides must use the same keys.
     */
    private static final String EXTRA_ADVISER_ID = "extra_adviser_id";
    private static final String EXTRA_ACTION_TYPE = "extra_action_type";
    private static final String EXTRA_ADVISER_SERVICE = "extra_adviser_service";

    /**
     * Id of the chosen profession domain; set from the existing service in edit mode or from the
     * picker, and onClickSave requires it to be above 0.
     */
    private long domainId;

    private long mAdviserId;
    private boolean isAddAction;
    private AdviserService mAdviserServiceInfo;

    /**
     * Picker entries built from the downloaded domain list; empty until getProfessionList
     * succeeds, so the picker opened earlier has no choices.
     */
    private List<WheelItem> mListPickData = new ArrayList<>();
    private EditText mProfessionText;
    private List<AdviserProfession> mProfessionList;

    private EditText mServiceTitle;
    private EditText mServiceContent;

    private ViewGroup mPriceLayout;
    private ImageView addBtn;
    /**
     * Price types still free to pick, keyed by type code; a code is removed when a row takes it
     * and put back when the row is deleted or switched to another type.
     */
    private HashMap<Integer, WheelItem> mMenuMap = new HashMap<>();

    private RadioGroup mRadioGroup;
    private ViewGroup normalPriceLayout;
    private ViewGroup customPriceLayout;
    private EditItemView customPrice;

    /**
     * Values of selectPriceType; they decide whether checkPriceSelect reads the row list or the
     * single custom field.
     */
    public static final int SELECT_NORMAL = 1;
    public static final int SELECT_CUSTOM = 2;
    private AdviserApi mGarrinoService;

    private int selectPriceType = SELECT_NORMAL;

    /**
     * Passes the adviser id, the service (may be null when adding) and the add flag as extras; the
     * service travels as a Serializable.
     */
    public static void start(Context context, long adviserId, AdviserService info, boolean isAdd){
        Intent intent =new Intent(context, GarrinoServiceAddActivity.class);
        intent.putExtra(EXTRA_ADVISER_ID, adviserId);
        intent.putExtra(EXTRA_ADVISER_SERVICE, info);
        intent.putExtra(EXTRA_ACTION_TYPE, isAdd);
        context.startActivity(intent);
    }

    /**
     * Reads the launch extras; a failing read is only printed, which leaves the fields at their
     * defaults.
     */
    private void getIntentData() {
        try {
            mAdviserId = getIntent().getLongExtra(EXTRA_ADVISER_ID, 0);
            mAdviserServiceInfo = (AdviserService) getIntent().getSerializableExtra(
                    EXTRA_ADVISER_SERVICE);
            isAddAction = getIntent().getBooleanExtra(EXTRA_ACTION_TYPE, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An id of 0 means the extra was absent, since 0 is the default passed to getLongExtra.
        if (mAdviserId == 0) {
            onDataException();
        }

        // Keeps mAdviserServiceInfo non-null so later reads of its fields, such as in
        // updateAdviserService, do not throw.
        if (mAdviserServiceInfo == null) {
            mAdviserServiceInfo = new AdviserService();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before the layout is set so the flags are ready for the view and data
        // setup.
        getIntentData();
        setContentView(R.layout.activity_my_garrino_service_add);
    }

    @Override
    protected void initView() {
        EditItemView serviceTypeLayout = (EditItemView)findViewById(R.id.professionText);
        EditItemView serviceTitleLayout = (EditItemView)findViewById(R.id.serviceTitle);

        mPriceLayout = (ViewGroup)findViewById(R.id.priceLayout);
        addBtn = (ImageView)findViewById(R.id.addBtn);
        addBtn.setOnClickListener(this);
        // Both EditItemViews hold an EditText with the same id selectEditText; only the profession
        // one gets the click listener, so onClick's selectEditText case always means the
        // profession field.
        mProfessionText = (EditText)serviceTypeLayout.findViewById(R.id.selectEditText);
        mProfessionText.setOnClickListener(this);
        mProfessionText.addTextChangedListener(this);
        mServiceTitle = (EditText)serviceTitleLayout.findViewById(R.id.selectEditText);
        mServiceTitle.addTextChangedListener(this);
        mServiceContent = (EditText)findViewById(R.id.serviceContent);

        mRadioGroup = (RadioGroup) findViewById(R.id.priceTypeGroup);
        normalPriceLayout = (ViewGroup)findViewById(R.id.normalPriceLayout);
        customPrice = (EditItemView)findViewById(R.id.customPrice);
        customPriceLayout = (ViewGroup)findViewById(R.id.customPriceLayout);
        customPrice.setEditTextColor(R.color.text_red);
    }



    @Override
    protected void initData() {
        // Starts from the full set of price types; setPriceItemForNormal then removes the types
        // already used by the loaded prices.
        mMenuMap = AdviserService.getPriceTypeMap();

        getProfessionList();
        mGarrinoService =
                RetrofitHelper.getAdapter().create(AdviserApi.class);
        if(isAddAction) {
            setTitleText("新增收费");
        } else {
            setTitleText("编辑收费");
        }

        // The price mode can only be chosen when adding; in edit mode both radio buttons are
        // disabled and the mode comes from the stored service.
        mRadioGroup.getChildAt(0).setEnabled(isAddAction);
        mRadioGroup.getChildAt(1).setEnabled(isAddAction);

        // Switching mode flips which input area is visible; the row list and its add area are
        // shown together for normal pricing.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int resId) {
                switch (resId) {
                    case R.id.normalRadio: {
                        selectPriceType = SELECT_NORMAL;
                        normalPriceLayout.setVisibility(View.VISIBLE);
                        mPriceLayout.setVisibility(View.VISIBLE);
                        customPriceLayout.setVisibility(View.GONE);
                        break;
                    }
                    case R.id.customRadio: {
                        selectPriceType = SELECT_CUSTOM;
                        normalPriceLayout.setVisibility(View.GONE);
                        mPriceLayout.setVisibility(View.GONE);
                        customPriceLayout.setVisibility(View.VISIBLE);
                        break;
                    }
                    default:
                        break;
                }
            }
        });

        // Edit mode only: fill the text fields, then pick the price mode from the stored
        // priceType, where 2 selects custom pricing; the null check comes first because priceType
        // is a boxed value.
        if(mAdviserServiceInfo != null && !isAddAction) {
            setServiceInfo();
            if(mAdviserServiceInfo.priceType != null && mAdviserServiceInfo.priceType == 2) {
                // check() fires the listener above, which already sets selectPriceType and
                // visibility; the explicit assignment keeps the field right either way.
                mRadioGroup.check(R.id.customRadio);
                selectPriceType = SELECT_CUSTOM;
                setPriceItemForCustom();
            } else{
                mRadioGroup.check(R.id.normalRadio);
                selectPriceType = SELECT_NORMAL;
                setPriceItemForNormal();
            }
        }
    }

    private void setServiceInfo() {
        domainId = mAdviserServiceInfo.domainId;

        mProfessionText.setText(StringUtils.nullToEmpty(mAdviserServiceInfo.domainCategoryName));
        mServiceTitle.setText(StringUtils.nullToEmpty(mAdviserServiceInfo.title));
        mServiceContent.setText(StringUtils.nullToEmpty(mAdviserServiceInfo.summary));
    }

    /**
     * Shows the stored lowest price in the custom field; formatFloat produces the display text.
     */
    private void setPriceItemForCustom() {
        customPrice.setEditText(StringUtils.formatFloat(mAdviserServiceInfo.priceLowest.floatValue()));
    }

    /**
     * Builds one row per stored price with the same wiring as onClickAddPriceType, and takes each
     * row's type out of mMenuMap so it cannot be chosen twice.
     */
    private void setPriceItemForNormal() {
        if(mAdviserServiceInfo.priceList != null) {
            for (final AdviserService.Price price : mAdviserServiceInfo.priceList) {
                final View itemView = LayoutInflater.from(this).inflate(R.layout.include_service_price_item, mPriceLayout, false);
                final EditText text = (EditText) itemView.findViewById(R.id.servicePrice);
                final TextView priceTypeView = (TextView) itemView.findViewById(R.id.servicePriceType);
                ImageView deleteBtn = (ImageView) itemView.findViewById(R.id.deleteBtn);
                deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The row's type code lives in the tag of its type view; a row whose type
                        // was never chosen has no Integer tag, so nothing goes back into the menu.
                        Object tag = priceTypeView.getTag();
                        if (tag instanceof Integer) {
                            Integer priceCode = (Integer) tag;
                            WheelItem wheelItem = new WheelItem(priceCode, AdviserService.getPriceTypeText(priceCode));
                            mMenuMap.put(priceCode, wheelItem);
                        }
                        mPriceLayout.removeView(itemView);
                    }
                });
                priceTypeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openPriceTypeMenu(view, text);
                    }
                });

                text.setText(StringUtils.formatFloat(price.price.floatValue()));
                // The tag, not the visible text, is what checkPriceSelect and the menu logic read
                // as the row's type.
                priceTypeView.setTag(price.priceType);
                priceTypeView.setText(AdviserService.getPriceTypeText(price.priceType));

                mMenuMap.remove(price.priceType);

                mPriceLayout.addView(itemView);
            }
        }
    }

    /**
     * Handler for the save button: builds a fresh AdviserService from the form and sends it to the
     * add or update call depending on isAddAction.
     */
    public void onClickSave(View view) {
        final AdviserService priceInfo = new AdviserService();
        priceInfo.domainId = domainId;
        priceInfo.priceType = selectPriceType;
        priceInfo.title = mServiceTitle.getText().toString().trim();
        priceInfo.summary = mServiceContent.getText().toString().trim();

        priceInfo.priceList = checkPriceSelect();
        // Domain, title and summary must all be filled; only then is an empty price list reported
        // with its own message.
        if (domainId > 0 && !TextUtils.isEmpty(priceInfo.title) && !TextUtils.isEmpty(""+priceInfo.summary)) {
            if(priceInfo.priceList.isEmpty()) {
                ToastUtil.show("请输入价格和选择价格类型");
                return;
            }
            if(!isAddAction) {
                updateAdviserService(priceInfo);
            } else {
                addNewService(priceInfo);
            }
        } else {
            ToastUtil.show("输入完整内容");
        }
    }

    /**
     * Collects prices from the visible mode. In normal mode any row with an empty price or no
     * chosen type makes the whole result empty, which onClickSave reports as missing prices. For
     * example, with rows 12.5 and an unselected type, the second row clears the list and returns
     * it empty.
     */
    private List<AdviserService.Price> checkPriceSelect() {
        List<AdviserService.Price> list = new ArrayList<>();
        if(selectPriceType != SELECT_CUSTOM) {
            int childs = mPriceLayout.getChildCount();
            for (int i = 0; i < childs; i++) {
                View view = mPriceLayout.getChildAt(i);
                EditText priceText = (EditText) view.findViewById(R.id.servicePrice);
                EditText priceTypeText = (EditText) view.findViewById(R.id.servicePriceType);

                String price = priceText.getText().toString().trim();
                Object tag = priceTypeText.getTag();
                if (TextUtils.isEmpty(price) || !(tag instanceof Integer)) {
                    list.clear();
                    return list;
                }
                // A price text that does not parse as a float is sent as 0, since only the
                // exception is printed.
                float value = 0;
                try {
                    value = Float.valueOf(price);
                } catch(NumberFormatException e) {
                    e.printStackTrace();
                }
                AdviserService.Price _price = new AdviserService.Price();
                _price.price = value;
                _price.priceType = (Integer) tag;
                list.add(_price);
            }
        } else {
            // Custom mode sends one price with the fixed type code 7; a value that does not parse
            // leaves the list empty.
            try {
                float customValue = Float.valueOf(customPrice.getEditText());
                AdviserService.Price _price = new AdviserService.Price();
                _price.price = customValue;
                _price.priceType = 7;
                list.add(_price);
            } catch(NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * On success the server's result is cast to AdviserService and posted as ServiceAddedEvent
     * before the screen closes; on failure an error message is shown and the form stays open.
     */
    private void addNewService(AdviserService priceInfo) {
        mGarrinoService.addAdviserService(priceInfo , new Callback(){
            @Override
            public void success(Object o, Response response) {
                AdviserService resultService = (AdviserService) o;
                EventBus.getDefault().post(new ServiceAddedEvent(resultService));
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleErrorWithMessage(error, "操作失败");
            }
        });
    }

    /**
     * Updates reuse the id of the service passed in at launch; without it no request is made.
     */
    private void updateAdviserService(AdviserService priceInfo) {
        priceInfo.id = mAdviserServiceInfo.id;
        if(priceInfo.id == null) {
            ToastUtil.show("操作失败");
        } else {
            mGarrinoService.updateAdviserService(priceInfo.id, priceInfo , new Callback<Object>() {
                @Override
                public void success(Object o, Response response) {
                    // The raw response object is posted as ServiceUpdatedEvent, unlike the add
                    // path, which casts it first.
                    EventBus.getDefault().post(new ServiceUpdatedEvent(o));
                    finish();
                }

                @Override
                public void failure(RetrofitError error) {
                    RetrofitHelper.handleErrorWithMessage(error, "操作失败");
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.addBtn:
                onClickAddPriceType();
                break;
            case R.id.selectEditText:
                onClickProfessionEdit(v);
                break;
            default:
                break;
        }
    }

    /**
     * Adds an empty price row, at most six rows; its type text comes from getPriceTypeText(-1) and
     * it gets no tag until a type is chosen from the menu.
     */
    private void onClickAddPriceType() {
        if(mPriceLayout.getChildCount() < 6) {
            final View itemView = LayoutInflater.from(this).inflate(R.layout.include_service_price_item, mPriceLayout, false);
            final TextView priceTypeView = (TextView) itemView.findViewById(R.id.servicePriceType);
            ImageView deleteBtn = (ImageView) itemView.findViewById(R.id.deleteBtn);
            final EditText text = (EditText) itemView.findViewById(R.id.servicePrice);
            // Deleting a row returns its type to mMenuMap so another row can use it.
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Object tag = priceTypeView.getTag();
                    if (tag instanceof Integer) {
                        Integer priceCode = (Integer) tag;
                        WheelItem wheelItem = new WheelItem(priceCode, AdviserService.getPriceTypeText(priceCode));
                        mMenuMap.put(priceCode, wheelItem);
                    }
                    mPriceLayout.removeView(itemView);
                }
            });
            priceTypeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPriceTypeMenu(view, text);
                }
            });

            priceTypeView.setText(AdviserService.getPriceTypeText(-1));

            mPriceLayout.addView(itemView);
        }
    }

    /**
     * Shows a popup of the types still in mMenuMap, anchored on a row's type view. Picking one
     * first returns the row's old type to the map, then tags the row with the new code and removes
     * it from the map. For example, a row tagged 3 that picks 5 puts 3 back and takes 5 out. The
     * text parameter is not used by the popup.
     */
    public void openPriceTypeMenu(final View anchor, final EditText text) {
        final ListPopupWindow popupWindow = new ListPopupWindow(this);
        List<WheelItem> list = new ArrayList<>();
        // A copy of the map values, so changes to mMenuMap during selection do not alter the
        // adapter's list.
        list.addAll(mMenuMap.values());

        final CategoryMenuAdapter adapter = new CategoryMenuAdapter(APP.getInstance(), R.layout.item_list_menu_center, list);
        popupWindow.setAnchorView(anchor);
        popupWindow.setAdapter(adapter);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                popupWindow.dismiss();
                WheelItem item = (WheelItem)adapter.getItem(i);
                Object tag = anchor.getTag();
                if (tag instanceof Integer) {
                    Integer priceCode = (Integer) tag;
                    WheelItem wheelItem = new WheelItem(priceCode, AdviserService.getPriceTypeText(priceCode));
                    mMenuMap.put(priceCode, wheelItem);
                }
                anchor.setTag(item.code);
                ((TextView)anchor).setText(StringUtils.nullToEmpty(item.name));
                mMenuMap.remove(item.code);
            }
        });
        popupWindow.show();
    }

    /**
     * The TextWatcher callbacks are registered on the profession and title fields but take no
     * action.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }


    /**
     * Opens the picker over the loaded domain list; the selected code becomes domainId and the
     * name fills the profession field.
     */
    public void onClickProfessionEdit(View view) {
        AreaPickerDialog areaPickerDialog = new AreaPickerDialog(this, mListPickData);
            areaPickerDialog.setOnAreaSelectedListener(new AreaPickerDialog.OnAreaSelectedListener() {
                    @Override
                    public void onAreaSelected(String address, int code) {
                    domainId = code;
                    mProfessionText.setText(StringUtils.nullToEmpty(address));
                }
            });
        areaPickerDialog.show();
    }

    /**
     * Loads the profession domains with empty parameters, showing progress until the call succeeds
     * or fails; success fills mProfessionList and turns each entry into a picker item of id and
     * category name.
     */
    private void getProfessionList() {
        showProgress(getString(R.string.please_wait));
        AdviserDomainApi api =
                RetrofitHelper.getAdapter().create(AdviserDomainApi.class);
        HashMap<String, Object> params = new HashMap<>();
        api.getDomainList( params, new Callback(){
            @Override
            public void success(Object o, Response response) {
                ListResponse<AdviserProfession> result = (ListResponse<AdviserProfession>)o;
                loadProfessions(result, response);
            }

            public void loadProfessions(ListResponse<AdviserProfession> result, Response response) {
                mProfessionList = result.data;
                // Items are appended to mListPickData, so a second load would add duplicates
                // beside the first set.
                for (AdviserProfession service : mProfessionList) {
                    WheelItem item = new WheelItem();
                    item.code = service.id;
                    item.name = service.categoryName;
                    mListPickData.add(item);
                }
                hideProgress();

            }

            @Override
            public void failure(RetrofitError error) {
                hideProgress();
                RetrofitHelper.handleErrorWithMessage(error, "网络异常");
            }
        });
    }

    /**
     * Event posted after a successful add; data holds the AdviserService returned by the server.
     */
    protected static class ServiceAddedEvent {
        public Object data;
        public ServiceAddedEvent(Object data) {
            this.data = data;
        }
    }

    /**
     * Event posted after a successful update; data holds the untyped response object.
     */
    protected static class ServiceUpdatedEvent {
        public Object data;
        public ServiceUpdatedEvent(Object data) {
            this.data = data;
        }
    }
}
