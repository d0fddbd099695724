/*
 * Fragment for composing an article in one of two modes chosen by the tabIndex argument. Mode 1 is
 * original: images go inline into the content as tag strings covered by image spans. Mode 2 is
 * share: it takes a link, a summary of at most 50 characters and a single cover image. Submitting
 * uploads any images on a pool thread, stores the returned attachments and posts an
 * ArticleAddRequest; on success it deletes the current draft and finishes the activity. Drafts are
 * written to the local database with the image-tag map stored as JSON, and are restored through an
 * EventBus event. isContentChanged records any edit since the last successful save.
 */
package com.garrino.module.garrino.view;

import android.text.TextUtils;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.GsonBuilder;
import com.garrino.app.application.APP;
import com.garrino.app.application.UserSession;
import com.garrino.app.base.util.ImageUtils;
import com.garrino.app.base.util.ThreadPoolManager;
import com.garrino.app.base.view.BaseFragment;
import com.garrino.app.database.ArticleDraftDao;
import com.garrino.app.util.ButtonStateBinder;
import com.garrino.app.util.ColorHelper;
import com.garrino.app.util.PathDigest;
import com.garrino.app.util.StringUtils;
import com.garrino.app.util.ToastUtil;
import com.garrino.app.widget.EditItemView;
import com.garrino.module.common.api.JournalApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.ArticleAddRequest;
import com.garrino.module.common.model.Attach;
import com.garrino.module.common.model.ListResponse;
import com.garrino.module.common.view.AddImagesActivity;
import com.garrino.module.common.view.SelectCategoryActivity;
import com.garrino.module.more.core.AttachUploader;
import com.garrino.module.more.core.ImagePicker;
import com.garrino.module.garrino.core.PaddedImageSpan;
import com.garrino.xiaosi.R;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddArticleFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "AddArticleFragment";
    public static final int TAB_ORIGINAL = 1;
    public static final int TAB_SHARE = 2;
    /**
     * Used as both the width and the height of the scaled bitmap and of the image span, so every
     * inline image becomes a 300x300 square.
     */
    public static final int IMAGE_SPAN_WIDTH = 300;
    private static final String BUNDLE_TAB_INDEX = "tabIndex";
    private static final int REQUEST_CODE_ADD_IMAGE = 1;
    private static final int REQUEST_CODE_SELECT_CATEGORY = 2;
    private static final int ORIGINAL_MAX_IMAGE_NUMBER = 3;
    private static final int SHARE_MAX_IMAGE_NUMBER = 1;
    private EditText mTypeEdit;
    private EditItemView mLinkItem;
    private EditItemView mTypeItem;
    private EditItemView mTitleItem;
    private EditText mContentEdit;
    private ImageView mUploadImage;
    private Button okButton;
    private Button saveToDraftBtn;
    private JournalApi mJournalService;
    private int maxImageNumber = 0;
    private List<Uri> mCoverImageUriList = new ArrayList<>();
    private List<Attach> mAttachList;
    private ImagePicker mImagePick;
    private static final String STATE_CAPTURE_URI = "state_capture_uri";
    /**
     * Camera output Uri restored from saved state; it is used for request 102 when the fragment
     * was recreated and mImagePick no longer exists.
     */
    private Uri mCaptureUri;
    private int tabIndex;
    /**
     * Maps each inline image tag to its local Uri and is the set of images uploaded for the
     * original tab; its size is also what the five-image cap counts.
     */
    private HashMap<String, Uri> mImageUriMap = new HashMap<>();
    // 草稿箱图像对应，key为图像对应的文本串（如"#!FFFFFF@5.jpg"），value为图像所对应的URI
    private HashMap<String, String> mDraftImageUriMap = new HashMap<>();
    /**
     * -1 means no draft row exists yet; the first save stores the inserted row id here, and later
     * saves update that row instead.
     */
    private long draftId = -1;
    private boolean isContentChanged = false;

    // 记录按下时在EditText上的y坐标，用于判断是否为滑动
    private float mEditViewOffsetY;

    public AddArticleFragment() {
    }

    public static AddArticleFragment newInstance(int tabIndex) {
        AddArticleFragment fragment = new AddArticleFragment();

        Bundle args = new Bundle();
        args.putInt(BUNDLE_TAB_INDEX, tabIndex);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Prefer the live picker's output Uri and fall back to the restored one, so the camera
        // target survives more than one recreation.
        Uri captureUri = mImagePick != null ? mImagePick.getOutputUri() : mCaptureUri;
        outState.putParcelable(STATE_CAPTURE_URI, captureUri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mCaptureUri = savedInstanceState.getParcelable(STATE_CAPTURE_URI);
        }
        // Registration is needed for onEventMainThread to receive draft selections, and it is
        // undone in onDestroy.
        EventBus.getDefault().register(this);

        if (getArguments() != null) {
            // Defaults to -1 when the argument is missing; initView then configures neither tab.
            tabIndex = getArguments().getInt(BUNDLE_TAB_INDEX, -1);
        }

        mJournalService = RetrofitHelper.getAdapter().create(JournalApi.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View viewLayout = inflater.inflate(R.layout.fragment_garrino_add_article,
                container, false);
        initView(viewLayout);

        return viewLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Only the add-image result is handled for the share tab, and it returns early; a
            // category result still falls through to the check below.
            if (tabIndex == 2) {  // 分享标签
                if (requestCode == REQUEST_CODE_ADD_IMAGE) {
                    mCoverImageUriList = (List<Uri>) data.getSerializableExtra("extra_result");
                    if (mCoverImageUriList != null && mCoverImageUriList.size() > 0) {
                        ImageUtils.displayUriCropped(mCoverImageUriList.get(0), mUploadImage, R.drawable.ic_upload_default);
                    }
                    return;
                }
            } else {  // 原创标签
                // 上传图片事件
                if (requestCode == 101 && data != null) {
                    // Request 101 carries the chosen image in the Intent data, while 102 (camera)
                    // carries nothing useful, so its Uri comes from the picker or from saved
                    // state.
                    insertImageIntoContent(data.getData());
                }
                if (requestCode == 102) {
                    // 在文本域光标所在位置动态置入一张图片
                    Uri outputUri = mImagePick != null ? mImagePick.getOutputUri() : mCaptureUri;
                    if (outputUri != null) {
                        insertImageIntoContent(outputUri);
                    }
                }
            }

            // 选择类别事件
            if (requestCode == REQUEST_CODE_SELECT_CATEGORY) {
                mTypeEdit.setText(data.getStringExtra("extra_result_name"));
                // The tag holds the category code string, which getCategory parses later; the
                // visible text is only the name.
                mTypeEdit.setTag(data.getStringExtra("extra_result_code"));
            }
        }
    }

    private void initView(View viewLayout) {
        mTypeEdit = (EditText) viewLayout.findViewById(R.id.selectEditText);
        mLinkItem = (EditItemView) viewLayout.findViewById(R.id.linkItem);
        mTypeItem = (EditItemView) viewLayout.findViewById(R.id.typeItem);
        mTitleItem = (EditItemView) viewLayout.findViewById(R.id.titleItem);
        mContentEdit = (EditText) viewLayout.findViewById(R.id.contentEdit);
        mUploadImage = (ImageView) viewLayout.findViewById(R.id.uploadImage);
        okButton = (Button) viewLayout.findViewById(R.id.okButton);
        saveToDraftBtn = (Button) viewLayout.findViewById(R.id.saveToDraftBtn);

        // 添加监听
        mTypeEdit.setOnClickListener(this);
        mUploadImage.setOnClickListener(this);
        okButton.setOnClickListener(this);
        saveToDraftBtn.setOnClickListener(this);

        // onCreate has already set tabIndex, because onCreateView runs after it, so the
        // mode-specific setup below sees the right value.
        if (tabIndex == TAB_SHARE) { // 分享标签
            mTypeItem.setLabelText("推广分类：");
            mTitleItem.setLabelText("推广标题：");
            mLinkItem.setVisibility(View.VISIBLE);
            // 设置最大上传图片数
            maxImageNumber = SHARE_MAX_IMAGE_NUMBER;
            // 设置提示信息
            mContentEdit.setHint("推广摘要，限50字");
            InputFilter[] filters = {new InputFilter.LengthFilter(50)};
            mContentEdit.setFilters(filters);
            // 设置文本监听来实现"确认"按钮效果
            ButtonStateBinder.bind(okButton, mTypeEdit, mLinkItem.getEditTextView(),
                    mTitleItem.getEditTextView(), mContentEdit);
            // 设置文本监听来实现"保存为草稿"按钮效果
            ButtonStateBinder.bind(saveToDraftBtn, mTypeEdit, mLinkItem.getEditTextView(),
                    mTitleItem.getEditTextView(), mContentEdit);
        } else if (tabIndex == TAB_ORIGINAL) {  // 原创标签
            // 设置限制字数为10000
            InputFilter[] filters = {new InputFilter.LengthFilter(10000)};
            mContentEdit.setFilters(filters);

            mLinkItem.setVisibility(View.GONE);
            // 设置最大上传图片数
            maxImageNumber = ORIGINAL_MAX_IMAGE_NUMBER;
            // 设置提示信息
            mContentEdit.setHint("稿件正文，限1万字、5张图片");
            // 设置文本监听来实现"确认"按钮效果
            ButtonStateBinder.bind(okButton, mTypeEdit, mTitleItem.getEditTextView(), mContentEdit);
            // 设置文本监听来实现"保存为草稿"按钮效果
            ButtonStateBinder.bind(saveToDraftBtn, mTypeEdit, mTitleItem.getEditTextView(), mContentEdit);
        }

        if (tabIndex == TAB_ORIGINAL) {
            // 删除图片标签文本时，同时移除对应的图片记录
            mContentEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    CharSequence s = charSequence.subSequence(start, start + count);
                    mImageUriMap.remove("" + s);
                    mDraftImageUriMap.remove("" + s);
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }

        // 处理文本框与外层滚动视图之间的滑动冲突
        mContentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false at the end lets the EditText still handle every event for cursor
                // placement and scrolling.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        //允许父视图拦截
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        //通知EditText获得焦点
                        mContentEdit.setFocusable(true);
                        mContentEdit.setFocusableInTouchMode(true);
                        mContentEdit.requestFocus();
                        // The y position at ACTION_DOWN is the baseline for the move test. For
                        // example, a press at y=100 that moves to 125 differs by 25, which is over
                        // 20, so the EditText keeps the gesture.
                        mEditViewOffsetY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        mContentEdit.setFocusable(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        //滑动距离超过20时由EditText自身处理滚动，否则让EditText获得焦点
                        if (Math.abs(event.getY() - mEditViewOffsetY) > 20) {
                            //通知父视图不要拦截
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            mContentEdit.setFocusable(false);
                        } else {
                            //通知EditText获得焦点
                            mContentEdit.setFocusable(true);
                            mContentEdit.setFocusableInTouchMode(true);
                            mContentEdit.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

        /**
         * 是否输入了内容
         */
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Also fires on programmatic setText, for example when a draft is restored, so the
                // flag is true again after loading a draft.
                isContentChanged = true;
            }
        };

        mTypeEdit.addTextChangedListener(textWatcher);
        mLinkItem.addTextChangedListener(textWatcher);
        mTitleItem.addTextChangedListener(textWatcher);
        mContentEdit.addTextChangedListener(textWatcher);
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selectEditText:
                onSelectCategoryClick();
                break;
            case R.id.uploadImage:
                onUploadImageClick();
                break;
            case R.id.okButton:
                onOkButtonClick();
                break;
            case R.id.saveToDraftBtn:
                onSaveToDraftBtnClick();
                break;
        }
    }

    private void onSelectCategoryClick() {
        // The 3 is passed straight to SelectCategoryActivity; its meaning is defined there.
        SelectCategoryActivity.start(this, "选择分类",
                3, REQUEST_CODE_SELECT_CATEGORY);
    }

    private void onUploadImageClick() {
        if (tabIndex == 2) {
            // Hands the current cover list and the limit of 1 to the picker activity, which
            // returns the whole new list in onActivityResult.
            AddImagesActivity.startForResult(this, mCoverImageUriList, maxImageNumber, REQUEST_CODE_ADD_IMAGE);
        } else {
            // The count is of tracked tags, so an image whose tag text was deleted in one piece no
            // longer counts toward the five.
            if (mImageUriMap.size() >= 5) { // 图片最多只能有5张
                ToastUtil.show("最多只能添加5张图片");
                return;
            }
            // A fresh picker per click; its output Uri is read later for the camera result and in
            // onSaveInstanceState.
            mImagePick = new ImagePicker(this);
            mImagePick.show();
        }
    }

    private void onOkButtonClick() {
        showProgress("");
        // Work runs off the UI thread; the progress dialog stays up until the upload or post
        // callback hides it.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                uploadImages();
            }
        });
    }

    private void onSaveToDraftBtnClick() {
        showProgress("");
        // Runs synchronously on the UI thread, and the progress dialog is hidden at the end
        // whether the save succeeds or fails.
        ArticleDraftDao.ArticleDraft draft = new ArticleDraftDao.ArticleDraft();
        draft.userId = UserSession.getUser().id;
        if (tabIndex == 2) {
            draft.articleType = 2;
        } else {
            draft.articleType = 1;
        }
        draft.title = mTitleItem.getEditText();
        draft.category = getCategory();
        draft.categoryText = mTypeEdit.getText().toString();
        draft.summary = mContentEdit.getText().toString();
        if (tabIndex == 2) {
            draft.link = mLinkItem.getEditText();
            if (!draft.link.startsWith("http://") && !draft.link.startsWith("https://")) {
                draft.link = "http://" + draft.link;
            }
        }
        // Only the string-valued draft map is serialised, because Uri objects would not round-trip
        // through Gson into onEventMainThread.
        draft.imageUriMapJson = new GsonBuilder().create().toJson(mDraftImageUriMap);

        try {
            if (draftId == -1) {
                // 插入数据
                draftId = ArticleDraftDao.insert(draft);
            } else {
                draft._id = draftId;
                // 更新数据
                ArticleDraftDao.saveOrUpdate(draft);
            }

            ToastUtil.show("保存成功");
            // Cleared only when the insert or update succeeds, so a failed save still counts as
            // unsaved.
            isContentChanged = false;
        } catch (SQLException e) {
            e.printStackTrace();
            ToastUtil.show("保存失败");
        }
        hideProgress();
    }

    private void uploadImages() {
        // The original tab checks the inline image map and the share tab checks the cover list, so
        // each mode uploads only its own kind of image.
        boolean hasImages = tabIndex == TAB_ORIGINAL
                ? mImageUriMap != null && mImageUriMap.size() > 0
                : mCoverImageUriList != null && mCoverImageUriList.size() > 0;
        if (hasImages) {
            if (tabIndex == TAB_ORIGINAL) {
                // 原创栏目
                // 上传图片，返回服务器资源地址
                AttachUploader.uploadWeixinImages("0", mImageUriMap, "info_article", new Callback() {
                    @Override
                    public void success(Object o, Response response) {
                        onUploadSuccess((ListResponse<Attach>) o, response);
                    }

                    public void onUploadSuccess(ListResponse<Attach> attachList, Response response3) {
                        mAttachList = attachList.data;
                        // The content is read at this point, so it is the text as it stands when
                        // the upload finishes, with its tag strings included.
                        addArticle(mContentEdit.getText().toString());
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        hideProgress();
                        RetrofitHelper.handleError(error);
                    }
                });
            } else {
                // 上传图片，返回服务器资源地址
                AttachUploader.uploadShareCover("0", mCoverImageUriList, "info_article", new Callback() {
                    @Override
                    public void success(Object o, Response response) {
                        onUploadSuccess((ListResponse<Attach>) o, response);
                    }

                    public void onUploadSuccess(ListResponse<Attach> attachList, Response response3) {
                        mAttachList = attachList.data;
                        addArticle(mContentEdit.getText().toString());
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        hideProgress();
                        RetrofitHelper.handleError(error);
                    }
                });
            }
        } else {
            // With no images, mAttachList keeps whatever an earlier upload stored, or null if
            // there was none.
            addArticle(mContentEdit.getText().toString());
        }
    }

    /**
     * 动态插入一张图片，插入位置为文本域光标所在位置，原来位置的文本后移
     */
    private void insertImageIntoContent(Uri imageUri) {
        // The cursor offset becomes part of the tag. Inserting the same file at two positions
        // therefore gives two keys, while inserting it twice at one position overwrites one entry.
        int index = mContentEdit.getSelectionStart();

        Bitmap bitmap = doScaleImage(imageUri);
        PaddedImageSpan imageSpan = new PaddedImageSpan(getActivity(),
                bitmap, 10, IMAGE_SPAN_WIDTH, IMAGE_SPAN_WIDTH);
        String imageTag = "#" + PathDigest.digest(imageUri.getPath()) + "@" + index + ".jpg";
        mImageUriMap.put(imageTag, imageUri);
        mDraftImageUriMap.put(imageTag, imageUri.toString());

        SpannableStringBuilder imageContent = new SpannableStringBuilder();
        imageContent.append(imageTag);
        // The span covers the tag text, so the Editable's plain text still contains the tag
        // string; replacement and draft restore both rely on finding it there.
        imageContent.setSpan(imageSpan, 0, imageContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Placement rules: an empty field just gets the tag; position 0 in non-empty text gets the
        // tag with no newlines; the end gets a newline first if the previous character isn't one;
        // any middle position wraps the tag in newlines. For example, "ab" with the cursor at 1
        // becomes "a\n#…@1.jpg\nb".
        if (index == 0) {
            if (mContentEdit.getText().length() == 0) {
                mContentEdit.getText().append(imageContent);
            } else {
                mContentEdit.getText().insert(index, imageContent);
            }
        } else if (index == mContentEdit.getText().length()) {
            if (mContentEdit.getText().charAt(index - 1) != '\n') {
                mContentEdit.getText().insert(index, "\n");
            }
            mContentEdit.getText().append(imageContent);
        } else {
            imageContent.insert(0, "\n");
            imageContent.append("\n");
            mContentEdit.getText().insert(index, imageContent);
        }
    }

    private Bitmap doScaleImage(Uri imageUri) {
        // 先对图像进行缩放
        Bitmap bitmap = ColorHelper.decodeBitmap(APP.getInstance(), imageUri);
        int outWidth = IMAGE_SPAN_WIDTH;
        // Scales to a square of IMAGE_SPAN_WIDTH on both sides without keeping the aspect ratio.
        bitmap = Bitmap.createScaledBitmap(bitmap, outWidth, outWidth, true);
        return bitmap;
    }

    private String replaceContentTag(List<Attach> attachList) {
        String content = mContentEdit.getText().toString();
        for (Attach attach : attachList) {
            // Replaces every occurrence of each attachment's name in the current content with an
            // img element pointing at its url.
            content = content.replace(attach.name, "<img src='" + attach.url + "'>");
        }
        return content;
    }

    private void addArticle(String content) {
        ArticleAddRequest addRequest = new ArticleAddRequest();
        if (tabIndex == TAB_SHARE) {
            addRequest.type = 2;
        } else {
            addRequest.type = 1;
        }
        addRequest.title = mTitleItem.getEditText();
        addRequest.attachs = mAttachList;
        addRequest.category = getCategory();
        // For the share tab the summary is the short text typed by the user, and for the original
        // tab it is the full text with tags.
        addRequest.summary = content;
        if (tabIndex == TAB_SHARE) {
            addRequest.link = mLinkItem.getEditText();
            if (!addRequest.link.startsWith("http://") && !addRequest.link.startsWith("https://")) {
                addRequest.link = "http://" + addRequest.link;
            }
        }
        mJournalService.addAdviserArticle(addRequest, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                try {
                    // 删除草稿箱内容
                    ArticleDraftDao.deleteByUserAndId(draftId, UserSession.getUser().id);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                hideProgress();

                ToastUtil.show("发稿成功");
                // RESULT_OK tells the launching screen that an article was posted.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleError(error);
                hideProgress();
            }
        });
    }

    private int getCategory() {
        // The tag is either a code from the category picker or a bare number from a draft, and the
        // last "-"-separated part is used. For example, "3-17" gives 17 and "17" gives 17. A null
        // or empty tag gives 0, and the last part must be numeric.
        String tag = (String) mTypeEdit.getTag();
        int category = 0;
        if (!TextUtils.isEmpty(tag)) {
            String[] split = tag.split("-");
            category = Integer.valueOf(split[split.length - 1]);
        }
        return category;
    }

    public void onEventMainThread(ArticleDraftListActivity.DraftSelectedEvent event) {
        if (event.payload instanceof ArticleDraftDao.ArticleDraft) {
            ArticleDraftDao.ArticleDraft draft = (ArticleDraftDao.ArticleDraft) event.payload;
            // Each fragment takes only drafts of its own type, so a draft event reaches both tabs
            // but fills in only the matching one.
            if (draft.articleType != tabIndex) return;
            draftId = draft._id;
            mTypeEdit.setText(draft.categoryText);
            mTypeEdit.setTag("" + draft.category);
            mTitleItem.setEditText(draft.title);
            // The content is replaced before the maps are rebuilt, so the removal watcher that
            // fires on setText can only touch the old maps.
            mContentEdit.setText(draft.summary);
            if (tabIndex == 2) {
                mLinkItem.setEditText(draft.link);
            }
            // Gson fills a raw HashMap, so JSON string values come back as Strings, matching the
            // tag-to-Uri-string layout written at save time.
            mDraftImageUriMap = new GsonBuilder().create().fromJson(draft.imageUriMapJson, HashMap.class);
            mImageUriMap.clear();
            for (String key : mDraftImageUriMap.keySet()) {
                Uri imageUri = Uri.parse(mDraftImageUriMap.get(key));
                mImageUriMap.put(key, imageUri);
                PaddedImageSpan imageSpan = new PaddedImageSpan(getActivity(),
                        doScaleImage(imageUri), 10, IMAGE_SPAN_WIDTH, IMAGE_SPAN_WIDTH);
                // Only the first occurrence of each tag gets a span; a tag missing from the text
                // still gets an entry in mImageUriMap and will be uploaded.
                int start = mContentEdit.getText().toString().indexOf(key);
                if (start >= 0) {
                    int end = start + key.length();
                    mContentEdit.getText().setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    /**
     * Read by the hosting screen to decide whether there are unsaved edits; it is true after any
     * edit, including a draft restore, and false after a successful draft save.
     */
    public boolean isContentChanged() {
        return isContentChanged;
    }
}
