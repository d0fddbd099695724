/*
 * Edits the adviser's summary text with inline images, each image being a placeholder name in the
 * text covered by a PaddedImageSpan. On load, the editable summary is fetched and its text set,
 * and each existing image is downloaded off the UI thread and laid over the first occurrence of
 * its name. New pictures from ImagePicker are scaled, given a generated name and recorded in
 * mImageUriMap; deleting a placeholder's exact text drops it from that map or from
 * originalImageList. Saving uploads the new images through AttachUploader, then sends the text
 * with the returned attachments, posts SummaryChangedEvent and closes.
 */
package com.garrino.module.more.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.garrino.app.application.APP;
import com.garrino.app.application.UserSession;
import com.garrino.app.base.util.PicassoManager;
import com.garrino.app.base.util.ThreadPoolManager;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.global.AppConfig;
import com.garrino.app.util.ColorHelper;
import com.garrino.app.util.PathDigest;
import com.garrino.app.util.StringUtils;
import com.garrino.app.util.ToastUtil;
import com.garrino.module.common.api.AdviserApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.AdviserSummary;
import com.garrino.module.common.model.Attach;
import com.garrino.module.common.model.ListResponse;
import com.garrino.module.more.core.AttachUploader;
import com.garrino.module.more.core.ImagePicker;
import com.garrino.module.garrino.core.PaddedImageSpan;
import com.garrino.xiaosi.R;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GarrinoDescriptionEditActivity extends BaseActivity implements TextWatcher {

    /**
     * Width and height in pixels for every image span; downloaded and picked bitmaps are both
     * resized to this square.
     */
    public static final int IMAGE_SPAN_WIDTH = 300;
    private static final String EXTRA_ADVISER = "extra_adviser";
    private Button saveBtn;
    private ImagePicker mImagePick;
    private ImageView uploadImage;
    private EditText contentEdit;
    /**
     * Maps placeholder name to local Uri for images added in this session and not yet uploaded;
     * keys are the exact strings inserted into the text.
     */
    private HashMap<String, Uri> mImageUriMap = new HashMap<>();
    private static final String STATE_CAPTURE_URI = "state_capture_uri";
    /**
     * Output Uri restored after recreation, used for request 102 when no ImagePicker instance
     * exists.
     */
    private Uri mCaptureUri;
    /**
     * Attachments that already exist on the server; together with mImageUriMap it counts toward
     * the five-image limit.
     */
    private ArrayList<Attach> originalImageList = new ArrayList<>();

    public static void start(Context context) {
        Intent intent = new Intent(context, GarrinoDescriptionEditActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_garrino_description_edit);
        if (savedInstanceState != null) {
            mCaptureUri = savedInstanceState.getParcelable(STATE_CAPTURE_URI);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the picker's output Uri when a picker exists and otherwise carries the restored
        // value forward, so the result can still be matched even after the activity is recreated
        // more than once.
        Uri captureUri = mImagePick != null ? mImagePick.getOutputUri() : mCaptureUri;
        outState.putParcelable(STATE_CAPTURE_URI, captureUri);
    }

    @Override
    protected void initView() {
        setTitleText(R.string.title_activity_garrino_description);
        saveBtn = (Button) findViewById(R.id.saveBtn);
        uploadImage = (ImageView) findViewById(R.id.uploadImage);
        contentEdit = (EditText) findViewById(R.id.contentEdit);
        contentEdit.addTextChangedListener(this);
    }

    @Override
    protected void initData() {

        uploadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new picker is created on every tap, so getOutputUri() reflects the most recent
                // pick.
                mImagePick = new ImagePicker(GarrinoDescriptionEditActivity.this);
                mImagePick.show();
            }
        });

        getAdviserSummaryEditable();
    }

    private void getAdviserSummaryEditable() {
        // The progress shown here is hidden on failure or, on success, by the UI-thread step
        // queued at the end of updateUi's worker.
        showProgress();
        RetrofitHelper.getAdapter().create(AdviserApi.class).getEditableSummary(new Callback() {
            @Override
            public void success(Object o, Response response) {
                loadEditableSummary((AdviserSummary) o, response);
            }

            public void loadEditableSummary(final AdviserSummary summary, retrofit.client.Response response) {
                // Replaces the list with the server's attachments, so the limit count and deletion
                // tracking start from the stored state.
                originalImageList = summary.images;
                updateUi(summary);
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleError(error);
                hideProgress();
            }
        });
    }

    private void updateUi(final AdviserSummary summary) {
        contentEdit.setText(StringUtils.nullToEmpty(summary.summary));
        // Picasso's get() loads synchronously, so fetching runs on a worker thread and the text
        // lookup, setSpan and hideProgress go back to the UI thread.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Images load one after another; an IOException for one skips only that image and
                // the rest still load.
                for (Attach attach : summary.images) {
                    try {
                        final String name = attach.name;
                        Bitmap image = PicassoManager.getPicasso()
                                .load(AppConfig.ApiConfig.getBaseUrl() + attach.url)
                                .resize(IMAGE_SPAN_WIDTH, IMAGE_SPAN_WIDTH)
                                .get();
                        final PaddedImageSpan imageSpan = new PaddedImageSpan(GarrinoDescriptionEditActivity.this, image, 10, IMAGE_SPAN_WIDTH, IMAGE_SPAN_WIDTH);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only the first occurrence of the name is covered; if the user
                                // has already edited it away, that image gets no span.
                                final int start = contentEdit.getText().toString().indexOf(name);
                                if (start >= 0) {
                                    final int end = start + name.length();
                                    contentEdit.getText().setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Posted after all span tasks from this loop, so the UI thread's queue runs it
                // after they have been applied.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request 101 reads the chosen Uri from the result Intent; 102 has none and uses the
            // picker's output Uri, or the restored one after recreation.
            if (requestCode == 101 && data != null) {
                insertImageIntoContent(data.getData());
            }
            if (requestCode == 102) {
                Uri outputUri = mImagePick != null ? mImagePick.getOutputUri() : mCaptureUri;
                if (outputUri != null) {
                    insertImageIntoContent(outputUri);
                }
            }
        }
    }

    private void insertImageIntoContent(Uri uri) {
        // Counts both stored and new images: for example, 3 stored plus 2 added already reaches 5,
        // so a further image is refused.
        if (originalImageList.size() + mImageUriMap.size() >= 5) {
            ToastUtil.show("最多只能添加5张图片");
            return;
        }
        int start = contentEdit.getSelectionStart();
        final PaddedImageSpan imageSpan = new PaddedImageSpan(this, scaleBitmap(uri), 10, IMAGE_SPAN_WIDTH, IMAGE_SPAN_WIDTH);
        // The name combines a digest of the Uri path with the cursor position, so inserting at
        // offset 12 yields "#<digest>@12.jpg". The same key maps to the Uri for upload and is what
        // beforeTextChanged matches on deletion. Picking the same file at the same offset twice
        // gives one map entry.
        String replaceName = "#" + PathDigest.digest(uri.getPath()) + "@" + start + ".jpg";
        mImageUriMap.put(replaceName, uri);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(replaceName);
        sb.setSpan(imageSpan, 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // At the very start the placeholder goes in with no newlines added, so it sits directly
        // before any existing text.
        if (start == 0) {
            if (contentEdit.getText().length() == 0) {
                contentEdit.getText().append(sb);
            } else {
                contentEdit.getText().insert(start, sb);
            }
            return;
        }
        // At the end, a newline is added first unless the text already ends with one, putting the
        // image on its own line; start is at least 1 here, so charAt(start - 1) is in range.
        if (start == contentEdit.getText().length()) {
            //末尾插入
            if (contentEdit.getText().charAt(start - 1) != '\n') {
                contentEdit.getText().insert(start, "\n");
            }
            contentEdit.getText().append(sb);
            return;
        }
        //在当中插入,需要添加换行
        sb.insert(0, "\n");
        sb.append("\n");
        contentEdit.getText().insert(start, sb);
    }

    /**
     * Stretches the decoded image to a fixed square without keeping its aspect ratio; true enables
     * filtering.
     */
    private Bitmap scaleBitmap(Uri imageUri) {
        Bitmap bitmap = ColorHelper.decodeBitmap(APP.getInstance(), imageUri);
        return Bitmap.createScaledBitmap(bitmap, IMAGE_SPAN_WIDTH, IMAGE_SPAN_WIDTH, true);
    }

    public void onClickSaveBtn(View view) {
        showProgress("请稍后");
        // Work starts on a pool thread; when there are new images, upload and update continue
        // through Retrofit callbacks.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                uploadImage();
            }
        });
    }

    private void uploadImage() {
        if (mImageUriMap.isEmpty()) {
            doAdviserSummaryUpdate(new ArrayList<Attach>());
        } else {
            // The adviser id is turned into a string for the upload call, and the whole map is
            // sent keyed by placeholder names.
            AttachUploader.uploadArticleImages(UserSession.getUser().adviser.id + "", mImageUriMap, new Callback() {
                @Override
                public void success(Object o, Response response) {
                    handleUploadResult((ListResponse<Attach>) o, response);
                }

                public void handleUploadResult(ListResponse<Attach> attachListResponse, retrofit.client.Response response) {
                    ArrayList<Attach> imageAttachs = attachListResponse.data;
                    doAdviserSummaryUpdate(imageAttachs);
                }

                @Override
                public void failure(RetrofitError error) {
                    hideProgress();
                    RetrofitHelper.handleErrorWithMessage(error, "上传图片失败");
                }
            });
        }
    }


    private void doAdviserSummaryUpdate(ArrayList<Attach> attachs) {
        AdviserApi service = RetrofitHelper.getAdapter().create(AdviserApi.class);
        String content = contentEdit.getText().toString();
        HashMap<String, Object> updateParams = new HashMap<>();
        updateParams.put("summary", content);
        // images carries only the attachments returned by this upload, or an empty list;
        // originalImageList is not included in the request.
        updateParams.put("images", attachs);

        service.updateAdviserSummary(updateParams, new Callback<Object>() {
            @Override
            public void success(Object adviser, retrofit.client.Response response) {
                hideProgress();
                ToastUtil.show("保存成功");
                // Tells GarrinoDescriptionActivity to reload before this screen closes.
                EventBus.getDefault().post(new GarrinoDescriptionActivity.SummaryChangedEvent());
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgress();
                RetrofitHelper.handleErrorWithMessage(error, "操作失败");
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // This is the text about to be replaced or deleted. Only an exact match with a placeholder
        // name drops that image, so trimming part of a name keeps it tracked.
        CharSequence key = s.subSequence(start, (start + count));
        mImageUriMap.remove("" + key);
        try {
            // Iterator.remove allows removal during iteration without a
            // ConcurrentModificationException.
            Iterator<Attach> attachIterator = originalImageList.iterator();
            while (attachIterator.hasNext()) {
                Attach attach = attachIterator.next();
                if (attach.name.equals("" + key)) {
                    attachIterator.remove();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Save is enabled only while the text is non-empty; an images-only summary still counts,
        // since placeholders are text.
        if (TextUtils.isEmpty(contentEdit.getText().toString())) {
            saveBtn.setEnabled(false);
        } else {
            saveBtn.setEnabled(true);
        }
    }
}
