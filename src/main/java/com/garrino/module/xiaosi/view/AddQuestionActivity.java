/*
 * Screen for composing and publishing a question as a free question, a reward question or a
 * customize request, picked by the EXTRA_TYPE launch extra. getIntentData reads the launch extras.
 * initView and initData then adapt hints, titles and visible sections to the type, and selections
 * returned from other screens or popups are stored as view tags. Publishing checks the amount and
 * balance for paid types and uploads any chosen images first. It then builds a QuestionAddRequest
 * from the text fields and tags and posts it. On success the activity returns RESULT_OK with the
 * reserve-checkbox state and finishes.
 */
package com.garrino.module.xiaosi.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.ListPopupWindow;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrino.app.application.APP;
import com.garrino.app.application.UserSession;
import com.garrino.app.base.util.ImageUtils;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.base.view.BaseDialog;
import com.garrino.app.util.StringUtils;
import com.garrino.app.util.ToastUtil;
import com.garrino.app.widget.TriangleIndicatorView;
import com.garrino.module.common.api.QuestionApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.Adviser;
import com.garrino.module.common.model.Attach;
import com.garrino.module.common.model.ListResponse;
import com.garrino.module.common.model.Question;
import com.garrino.module.common.model.QuestionAddRequest;
import com.garrino.module.common.model.User;
import com.garrino.module.common.model.WheelItem;
import com.garrino.module.common.view.AddImagesActivity;
import com.garrino.module.common.view.CommonAlertDialog;
import com.garrino.module.common.view.SelectCategoryActivity;
import com.garrino.module.more.core.AttachUploader;
import com.garrino.module.more.core.CategoryMenuAdapter;
import com.garrino.module.more.view.RechargeActivity;
import com.garrino.xiaosi.R;

import in.teze.widget.TzDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 *发布问题
 * */
public class AddQuestionActivity extends BaseActivity implements
        TextWatcher,
        View.OnClickListener {

	
	/**
	 * Extra VIP option panel, shown in initView only for VIP users and then flipped by clicks on
	 * the VIP image.
	 */
	private TriangleIndicatorView vipOption;
	private EditText mAdviserLevelEdit;
	private EditText mAdviserPropertyEdit;
	private EditText mAreaEdit;
	private EditText mChargeMoney;
	private EditText mGoodNumberEdit;
	private EditText mBadNumberEdit;
	
	private EditText mQuestionTitleEdit;
	private EditText mQuestionCategoryEdit;
	private EditText mQuestionContentEdit;
	private ImageView mVipImage;
	
    private Button publishQuestionBtn;
	private ImageView mUploadImage;
	private TextView mTimeReminder;
	private CheckBox mFaceToReserveCharge;
	private LinearLayout chargeSection1;
	private RelativeLayout chargeSection2;
	private TextView mChargeText;
    
	/**
	 * Question type from EXTRA_TYPE, or -1 when the extra is missing; most branches in this class
	 * compare it with the Question type constants.
	 */
	private int mQuestionType;
	private String defaultTitle;
	private String defaultCategory;
	/**
	 * Category id from the launch extras, or -1 when absent; only values above zero prefill the
	 * category field.
	 */
	private int defaultCategoryId;
	
	private QuestionApi mQuestionService;
	
	/**
	 * '不限' (no limit) entry placed first in both adviser popups; its code ITEM_ALL_CODE keeps the
	 * related limit out of the request. It is built in initData, so the popups rely on initData
	 * having run.
	 */
	private WheelItem itemAll;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before setContentView so the type and defaults are already set for any
        // view setup that follows.
        getIntentData();
        setContentView(R.layout.activity_xiaosi_add_question);
    }
    
    /** 解析传递过来的参数 */
    private void getIntentData() {
    	// A failing extra read is only logged; whatever was assigned before the failure stays.
    	try {
    		mQuestionType = getIntent().getIntExtra(EXTRA_TYPE, -1);
    		defaultTitle = getIntent().getStringExtra(EXTRA_TITLE);
    		defaultCategory = getIntent().getStringExtra(EXTRA_CATEGORY);
    		defaultCategoryId = getIntent().getIntExtra(EXTRA_CATEGORY_ID, -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	// A missing type leaves -1 and is reported through onDataException; the user is still read
    	// below.
    	if (mQuestionType == -1) {
    		onDataException();
    	}
    	// Read again before the balance check, so a recharge (which re-fetches the user) counts.
    	mUser = UserSession.getUser();
	}

	@Override
	protected void initView() {
		// Back asks for confirmation. 'Sure' dismisses the dialog and closes the screen; 'cancel'
		// only dismisses it, so the edits are kept.
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final TzDialog dialog=new TzDialog(AddQuestionActivity.this);
	  			dialog.setContentView(R.layout.dialog_logout_prompt);
	  			dialog.show(Gravity.CENTER,WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
				TextView tv = (TextView)dialog.findViewById(R.id.titleText);
				tv.setText("确定放弃此次编辑并返回吗？");
				dialog.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						finish();
					}
				});
				dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		});
		
        chargeSection1 = (LinearLayout) findViewById(R.id.chargeSection1);
        chargeSection2 = (RelativeLayout) findViewById(R.id.chargeSection2);
        mChargeText = (TextView) findViewById(R.id.chargeText);

        vipOption = (TriangleIndicatorView) findViewById(R.id.vipOption);

        publishQuestionBtn = (Button) findViewById(R.id.publishQuestionBtn);
        
        mQuestionTitleEdit = (EditText) findViewById(R.id.questionTitleEdit);
        mQuestionCategoryEdit = (EditText) findViewById(R.id.questionCategoryEdit);
        mQuestionContentEdit = (EditText) findViewById(R.id.questionContentEdit);
        
        mAdviserLevelEdit = (EditText) findViewById(R.id.adviserLevelEdit);
        mAdviserPropertyEdit = (EditText) findViewById(R.id.adviserPropertyEdit);
        mChargeMoney = (EditText) findViewById(R.id.chargeMoney);
        mGoodNumberEdit = (EditText) findViewById(R.id.goodNumberEdit);
        mBadNumberEdit = (EditText) findViewById(R.id.badNumberEdit);
        mAreaEdit = (EditText) findViewById(R.id.areaEdit);
        
        mFaceToReserveCharge = (CheckBox) findViewById(R.id.faceToReserveCharge);
        mVipImage = (ImageView) findViewById(R.id.vipImage);
        mUploadImage = (ImageView) findViewById(R.id.uploadImage);
        mTimeReminder = (TextView) findViewById(R.id.timeReminder);
        
        // The activity handles clicks for these views itself; onClick dispatches by view id.
        publishQuestionBtn.setOnClickListener(this);
        mQuestionCategoryEdit.setOnClickListener(this);
        mAdviserLevelEdit.setOnClickListener(this);
        mAdviserPropertyEdit.setOnClickListener(this);
        mAreaEdit.setOnClickListener(this);
        mVipImage.setOnClickListener(this);
        mUploadImage.setOnClickListener(this);
        
        // Only title, category and amount drive the publish button; any change in one of them
        // re-runs afterTextChanged over all three.
        mQuestionTitleEdit.addTextChangedListener(this);
        mQuestionCategoryEdit.addTextChangedListener(this);
        mChargeMoney.addTextChangedListener(this);
        
        // Free questions hide both charge sections; every other type shows them.
        if (mQuestionType == Question.TYPE_FREE_QUESTION) {
            chargeSection1.setVisibility(View.GONE);
            chargeSection2.setVisibility(View.GONE);
        } else {
            chargeSection1.setVisibility(View.VISIBLE);
            chargeSection2.setVisibility(View.VISIBLE);
        }
        
        // Hints are replaced only for the reward and customize types; the free type keeps the
        // layout's hints.
        if (mQuestionType == Question.TYPE_CHARGE_QUESTION) {
            mQuestionTitleEdit.setHint("输入需求或问题标题");
            mQuestionCategoryEdit.setHint("选择问题分类");
            mChargeMoney.setHint("请输入悬赏金额");
            mQuestionContentEdit.setHint("请尽可能详细描述您的需求或问题...");
        } else if(mQuestionType == Question.TYPE_CUSTOMIZE) {
            mQuestionTitleEdit.setHint("请输入定制标题");
            mQuestionCategoryEdit.setHint("请选择定制分类");
            mChargeMoney.setHint("请输入初步预算（可修改）");
            mQuestionContentEdit.setHint("请尽可能详细地描述您的定制要求...");
        }
        
        // VIP users get the VIP image enabled and the option panel shown, and a null user is
        // treated as non-VIP. initData also sets these views' visibility for the reward and
        // customize types.
        User user = UserSession.getUser();
        if (user != null && user.vip) {
            mVipImage.setEnabled(true);
            vipOption.setVisibility(View.VISIBLE);
        } else {
            mVipImage.setEnabled(false);
            vipOption.setVisibility(View.GONE);
        }
        
    }

    @Override
    protected void initData() {
        
        showBackBtn(true);
        itemAll = new WheelItem();
        itemAll.code = ITEM_ALL_CODE;
        itemAll.name = "不限";
        
        // Per-type title and controls: reward shows the reserve checkbox and hides the VIP
        // controls, while customize relabels the charge as a budget, shows the VIP image and hides
        // the time reminder.
        if (mQuestionType == Question.TYPE_FREE_QUESTION) {
            setTitleText("免费咨询");
        } else if (mQuestionType == Question.TYPE_CHARGE_QUESTION) {
            setTitleText("紧急悬赏");
            mFaceToReserveCharge.setVisibility(View.VISIBLE);
            mVipImage.setVisibility(View.GONE);
            vipOption.setVisibility(View.GONE);
        } else if(mQuestionType == Question.TYPE_CUSTOMIZE) {
            setTitleText("我要定制");
            mChargeText.setText("预算：");
            mFaceToReserveCharge.setVisibility(View.VISIBLE);
            mVipImage.setVisibility(View.VISIBLE);
            mTimeReminder.setVisibility(View.GONE);
        }
        
        // A missing default title becomes an empty field rather than null text.
        mQuestionTitleEdit.setText(StringUtils.nullToEmpty(defaultTitle));
        // The category is prefilled only for a positive id, and the id is stored as a String tag,
        // the same form addQuestion splits.
        if (defaultCategoryId > 0) {
            mQuestionCategoryEdit.setText(StringUtils.nullToEmpty(defaultCategory));
            mQuestionCategoryEdit.setTag("" + defaultCategoryId);
        }
        
        // Retrofit service used by addQuestion; it is only available once initData has run.
        mQuestionService = RetrofitHelper.getAdapter().create(QuestionApi.class);
    }
    
    /**
     * Intent extra keys written by the start methods and read by getIntentData.
     */
    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_CATEGORY = "extra_category";
    public static final String EXTRA_CATEGORY_ID = "EXTRA_CATEGORY_ID";
    
    /** 开启发布问题界面 */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, AddQuestionActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivity(intent);
    }
    
    /** 开启发布问题界面 */
    public static void start(Context context, int type, String cateTitle, String category, int cateId) {
        // Opens the form prefilled with a title and category; unless cateId is positive, the
        // category text is not shown.
        Intent intent = new Intent(context, AddQuestionActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_TITLE, cateTitle);
        intent.putExtra(EXTRA_CATEGORY, category);
        intent.putExtra(EXTRA_CATEGORY_ID, cateId);
        context.startActivity(intent);
    }
    
    /**
     * Boolean result extra, set on a successful publish to the reserve checkbox state.
     */
    public static final String EXTRA_RESULT_ONLY_RESERVE_ADVISER = "extra_result_only_reserve_adviser";
    
    /** 开启发布问题界面
     * @param type  发布类型
     * @param requestCode  请求码
     */
    public static void startForResult(Context context, int type, int requestCode) {
        Intent intent = new Intent(context, AddQuestionActivity.class);
        intent.putExtra(AddQuestionActivity.EXTRA_TYPE, type);
        // Nothing is launched when context is not an Activity, because only an Activity can start
        // for a result here.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }
    
    /** 开启发布问题界面
     * @param type 发布类型
     * @param requestCode 请求码
     */
    public static void startForResult(Fragment context, int type, int requestCode) {
        Intent intent = new Intent(context.getActivity(), AddQuestionActivity.class);
        intent.putExtra(AddQuestionActivity.EXTRA_TYPE, type);
        // Launching through the fragment routes the result to the fragment's onActivityResult.
        context.startActivityForResult(intent, requestCode);
    }
    

    /**
     * Request codes that let onActivityResult tell which screen returned.
     */
    private static final int REQUEST_CODE_ADD_IMAGE = 1;
    private static final int REQUEST_CODE_SELECT_CATEGORY = 2;
    private static final int REQUEST_CODE_SELECT_AREA = 3;
    private static final int REQUEST_CODE_RECHARGE = 4;
    
    /**
     * Image limits passed to AddImagesActivity: 3 for reward questions and 5 for every other type.
     */
    private static final int MAX_CHARGE_QUESTION_IMAGE = 3; // 悬赏问题，允许的最大图片数量
    private static final int MAX_CUSTOMIZE_IMAGE = 5; // 定制，允许的最大图片数量
    
    /**
     * Images picked last; each image result replaces the whole list, and it is passed back to the
     * picker on the next click.
     */
    private List<Uri> mImageUriList;
    
    /** 接收图片、分类、地区和充值的结果 */
    @Override 
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so earlier selections stay as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_ADD_IMAGE) {// 选择图片
                mImageUriList = (List<Uri>) data.getSerializableExtra("extra_result");
                if (mImageUriList != null && mImageUriList.size() > 0) {
                    // Only the first image is shown as the upload thumbnail; the rest of the list
                    // is kept for upload.
                    ImageUtils.displayUriCropped(mImageUriList.get(0), mUploadImage, R.drawable.ic_upload_default);
                }
            } else if (requestCode == REQUEST_CODE_SELECT_CATEGORY) {// 选择分类
                // The code goes into the tag as a String, and addQuestion reads its last '-' part
                // as the category id.
                mQuestionCategoryEdit.setText(data.getStringExtra("extra_result_name"));
                mQuestionCategoryEdit.setTag(data.getStringExtra("extra_result_code"));
            } else if (requestCode == REQUEST_CODE_SELECT_AREA) {// 选择地区
                mAreaEdit.setText(data.getStringExtra("extra_result_name"));
                mAreaEdit.setTag(data.getStringExtra("extra_result_code"));
            } if (requestCode == REQUEST_CODE_RECHARGE) {// 充值
                // Asks UserSession to refetch the user; publishQuestion reads
                // UserSession.getUser() again before its balance check.
                UserSession.fetchUser();
            }
        }
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    
    /** 输入框文本监听 */
    @Override
    public void afterTextChanged(Editable s) {
        // Publish is enabled only with a non-blank title and category, and for reward or customize
        // also a non-blank amount. For example, a title and category with an empty amount leaves
        // the button disabled on a reward question but enables it on a free one.
        if (mQuestionTitleEdit.getText().toString().trim().length() > 0 && mQuestionCategoryEdit.getText().toString().trim().length() > 0) {
            if ((mQuestionType == Question.TYPE_CHARGE_QUESTION || mQuestionType == Question.TYPE_CUSTOMIZE) && mChargeMoney.getText().toString().trim().length() == 0) {
                publishQuestionBtn.setEnabled(false);
            } else {
                publishQuestionBtn.setEnabled(true);
            }
        } else {
            publishQuestionBtn.setEnabled(false);
        }
    }

    /** 按钮点击监听 */
    @Override
    public void onClick(View v) {
        // Ids without a case do nothing.
        switch (v.getId()) {
        case R.id.uploadImage: // 上传图片
            // Reward questions allow 3 images; free and customize allow 5.
            int max = (mQuestionType == Question.TYPE_CHARGE_QUESTION) ? MAX_CHARGE_QUESTION_IMAGE : MAX_CUSTOMIZE_IMAGE;
            AddImagesActivity.startForResult(this, mImageUriList, max, REQUEST_CODE_ADD_IMAGE);
            break;
        case R.id.questionCategoryEdit: // 问题分类
            onSelectCategory();
            break;
        case R.id.vipImage: // VIP选项按钮
            onVipButtonClick();
            break;
        case R.id.areaEdit: // 答主地区
            onAreaEditClick();
            break;
        case R.id.adviserLevelEdit: // 答主等级
            onSelectAdviserLevel();
            break;
        case R.id.adviserPropertyEdit: // 答主属性
            onSelectAdviserProperty();
            break;
        case R.id.publishQuestionBtn:// 发布问题
            onPublishQuestion();
            break;
        default:
            
            break;
        }
    }

    /** 选择地区 */
    private void onAreaEditClick() {
        SelectCategoryActivity.start(this, "选择地区", 1,
                REQUEST_CODE_SELECT_AREA);
    }

    /** 发布 */
    private void onPublishQuestion() {
        publishQuestion();
    }
    
    /**
     * 1、先上传图片到服务器
     * 2、提交问题到服务器
     */
    private void publishQuestion() {
        // 限额付费
        if (mQuestionType != Question.TYPE_FREE_QUESTION) {
            // Paid checks run in order: empty, not a number, below the type's minimum, then
            // balance. Each failure shows a dialog and stops before any upload.
            String money = mChargeMoney.getText().toString();
            if (money.isEmpty()) {
                new AlertDialog.Builder(this).setMessage("请输入金额").setPositiveButton("好的", null).show();
                return;
            }
            float chargeCount;
            try {
                chargeCount = Float.parseFloat(money);
            } catch (NumberFormatException e) {
                new AlertDialog.Builder(this).setMessage("请输入正确的金额").setPositiveButton("好的", null).show();
                return;
            }
            if (mQuestionType == Question.TYPE_CUSTOMIZE) {
                // Customize needs a budget of at least 10 and reward at least 1; for example, 9.5
                // fails for customize but passes for reward.
                if (chargeCount < 10.0F) {
                    new AlertDialog.Builder(this).setMessage("预算金额必须大于等于10晓币")
                            .setPositiveButton("好的", null).show();
                    return;
                }
            } else if (mQuestionType == Question.TYPE_CHARGE_QUESTION) {
                if (chargeCount < 1.0F) {
                    new AlertDialog.Builder(this).setMessage("悬赏金额必须大于等于1晓币")
                            .setPositiveButton("好的", null).show();
                    return;
                }
            }
            
            mUser = UserSession.getUser();
            // The check is skipped when the user or its finance is null. For example, a balance of
            // 5 against an amount of 8 opens the recharge prompt.
            if (mUser != null && mUser.finance != null && mUser.finance.balance < chargeCount) {                
                final CommonAlertDialog dialog = new CommonAlertDialog(this);
                dialog.setContentText("抱歉，无法完成发布，当前账户余额不足请充值后发布。");
                dialog.setOkButtonText("充值");
                dialog.setOnOkbuttonClickListener(new BaseDialog.OnOkButtonClickListener() {
                    @Override
                    public void onOkClick() {
                        // Recharge returns through onActivityResult with REQUEST_CODE_RECHARGE,
                        // and the user has to tap publish again.
                        RechargeActivity.startForResult(AddQuestionActivity.this, REQUEST_CODE_RECHARGE);
                    }
                });
                dialog.show();
                return;
            }
        }
        
        // 上传图片
        showProgress();
        // Progress shows before any network work, and the network callbacks below hide it when the
        // flow ends.
        if (mImageUriList != null && mImageUriList.size() > 0) {
            // Images are uploaded first. On success the returned attachments are stored and
            // addQuestion runs; on failure the flow stops and the error is handled.
            AttachUploader.uploadQuestionImages("0", mImageUriList, new Callback() {
                @Override
                public void success(Object result, Response response) {
                    onAttachUploaded((ListResponse<Attach>)result, response);
                }
                public void onAttachUploaded(ListResponse<Attach> attachList, Response response) {
                    mAttachList = attachList.data;
                    addQuestion();
                }
                @Override
                public void failure(RetrofitError error) {
                    hideProgress();
                    RetrofitHelper.handleError(error);
                }
            });
        } else {
            // Clears attachments from an earlier attempt so none are sent when no images are
            // chosen.
            mAttachList = null;
            addQuestion();
        }
    }
    
    /**
     * Attachments returned by the image upload and read by addQuestion.
     */
    private List<Attach> mAttachList;
    /**
     * User read in getIntentData and again before the balance check.
     */
    private User mUser;
    
    /** 提交问题到服务器 */
    private void addQuestion() {
        // The category tag holds either a plain id or a '-'-joined code, and the last part is the
        // id: '3-17' gives 17, and '17' gives 17. The tag is set only by the prefill in initData
        // or by the category result.
        String[] list = mQuestionCategoryEdit.getTag().toString().split("-");
        QuestionAddRequest formBody = new QuestionAddRequest();
        formBody.title = mQuestionTitleEdit.getText().toString();
        formBody.category = Integer.parseInt(list[list.length - 1]);
        formBody.content = mQuestionContentEdit.getText().toString();
        // Only reward and customize send price, reserve flag, adviser limits and attachments; free
        // questions send only title, category, content and type.
        if (mQuestionType == Question.TYPE_CHARGE_QUESTION || mQuestionType == Question.TYPE_CUSTOMIZE) {// 悬赏问题和定制，必须包含的参数
            formBody.type = mQuestionType;
            // Parses the amount again; publishQuestion already checked that it parses.
            formBody.price = Float.parseFloat(mChargeMoney.getText().toString());
            formBody.isReserve = mFaceToReserveCharge.isChecked();
            // Area code tag from the area result, or null when no area was chosen.
            formBody.limitArea = (String) mAreaEdit.getTag();
            // The level tag is an Integer set by the popup, and the '不限' code -1 sends no level
            // limit.
            if (mAdviserLevelEdit.getTag() != null 
                    && ((Integer) mAdviserLevelEdit.getTag()) != ITEM_ALL_CODE) {
                formBody.limitLevel = (Integer) mAdviserLevelEdit.getTag();
            }
            if (mAdviserPropertyEdit.getTag() != null 
                    && ((Integer) mAdviserPropertyEdit.getTag()) != ITEM_ALL_CODE) {
                Integer code = (Integer) mAdviserPropertyEdit.getTag();
                if (code != null) {
                    // Only a code equal to Question.LIMIT_VIP sets limitVip; any other choice
                    // leaves that field at its default.
                    if (code.equals(Question.LIMIT_VIP)) {
                        formBody.limitVip = true;
                    }
                }
            } 
            // Good and bad counts are sent only when non-blank after trimming.
            if (mGoodNumberEdit.getText().toString().trim().length() > 0) {
                formBody.limitGoodNum = Integer.parseInt(mGoodNumberEdit.getText().toString().trim());
            } 
            if (mBadNumberEdit.getText().toString().trim().length() > 0) {
                formBody.limitBadNum = Integer.parseInt(mBadNumberEdit.getText().toString().trim());
            } 
            if (mAttachList != null && mAttachList.size() > 0) {
                formBody.attachs = mAttachList;
            }
        } else {// 免费提问，只需基本参数
            formBody.type = Question.TYPE_FREE_QUESTION;
        } 
        // On success the screen returns RESULT_OK with the reserve checkbox state and closes; on
        // failure it stays open with the input intact.
        mQuestionService.addQuestion(formBody, new Callback<Object>(){
            @Override
            public void success(Object result, Response response) {
                hideProgress();
                ToastUtil.show("发布成功");
                
                Intent data = new Intent();
                data.putExtra(AddQuestionActivity.EXTRA_RESULT_ONLY_RESERVE_ADVISER, mFaceToReserveCharge.isChecked());
                setResult(RESULT_OK, data);
                finish();
            }
            @Override
            public void failure(RetrofitError error) {
                hideProgress();
                RetrofitHelper.handleError(error);
            }
        });
    }
    
    /**
     * Adviser tags holding this code add no limit to the request.
     */
    private static final int ITEM_ALL_CODE = -1;                        // "不限" 选项的代码

    private void onSelectCategory() {
        String title = getResources().getString(R.string.select_category);
        SelectCategoryActivity.start(this, title, 2,
                REQUEST_CODE_SELECT_CATEGORY);
    }

    /** 选择答主等级 */
    private void onSelectAdviserLevel() {
        final ListPopupWindow popup = new ListPopupWindow(this);
        popup.setAnchorView((View) mAdviserLevelEdit.getParent());
        List<WheelItem> list = new ArrayList<WheelItem>();
        // One entry is built per Adviser.LEVEL_MAP entry, in the map's iteration order. '不限' is
        // then put first, so position 0 always means no level limit.
        for (Map.Entry<Integer, String> entry : Adviser.LEVEL_MAP.entrySet()) {
            WheelItem item = new WheelItem();
            item.code = entry.getKey();
            item.name = entry.getValue();
            list.add(item);
        }
        list.add(0, itemAll);
        final CategoryMenuAdapter adapter = new CategoryMenuAdapter(APP.getInstance(), 
                R.layout.item_list_menu, list);
        popup.setAdapter(adapter);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (adapter != null) {
                    popup.dismiss();
                    WheelItem item = (WheelItem) adapter.getItem(position);
                    mAdviserLevelEdit.setText(item.name);
                    // Stores the code as an Integer tag, the type addQuestion casts it to.
                    mAdviserLevelEdit.setTag(Integer.valueOf(item.code));
                }
            }
        });
        popup.show();
    }
    
    /** 选择答主属性 */
    private void onSelectAdviserProperty() {
        final ListPopupWindow popup = new ListPopupWindow(this);
        popup.setAnchorView((View) mAdviserPropertyEdit.getParent());
        
        // Fixed choices: '不限' (-1), VIP (1) and non-VIP (0).
        List<WheelItem> list = new ArrayList<WheelItem>();
        list.add(0, itemAll);
        WheelItem itemVip = new WheelItem();
        itemVip.code = 1;
        itemVip.name = "VIP";
        WheelItem itemNoVip = new WheelItem();
        itemNoVip.code = 0;
        itemNoVip.name = "非VIP";
        list.add(itemVip);
        list.add(itemNoVip);
        
        final CategoryMenuAdapter adapter = new CategoryMenuAdapter(APP.getInstance(), 
                R.layout.item_list_menu, list);
        popup.setAdapter(adapter);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (adapter != null) {
                    popup.dismiss();
                    WheelItem item = (WheelItem) adapter.getItem(position);
                    mAdviserPropertyEdit.setText(item.name);
                    // Stored as an Integer so addQuestion can compare it with ITEM_ALL_CODE and
                    // Question.LIMIT_VIP.
                    mAdviserPropertyEdit.setTag(Integer.valueOf(item.code));
                }
            }
        });
        popup.show();
    }

    private void onVipButtonClick() {
        // Each click flips the option panel between shown and gone.
        int visibility = vipOption.getVisibility();
        visibility = (visibility == View.GONE) ? View.VISIBLE : View.GONE;
        vipOption.setVisibility(visibility);
    }

}
