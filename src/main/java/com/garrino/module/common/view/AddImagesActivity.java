/*
 * Lets the user collect a list of image URIs, up to a maximum count, and hands that list back to
 * the caller. Callers start it through a start method that carries the existing list and the
 * limit, and getIntentData reads both before the layout is set. Tapping the add view opens an
 * ImagePicker, and its result comes back through onActivityResult. There the picked image is
 * scaled to at most 600 pixels a side, saved as a JPEG in the app image directory, and appended if
 * the file is within 600 KB. Tapping save returns the list under EXTRA_RESULT with RESULT_OK.
 */
package com.garrino.module.common.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.global.AppConfig;
import com.garrino.module.common.core.ImageAdapter;
import com.garrino.module.more.core.ImagePicker;
import com.garrino.xiaosi.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddImagesActivity extends BaseActivity implements View.OnClickListener {

    /** 最大图片数量 **/
    public static final String EXTRA_MAX_IMAGE_NUMBER = "extra_max_image_number";
    /**
     * Used when the starter passes no EXTRA_MAX_IMAGE_NUMBER, as start(Context) and the
     * three-argument startForResult do.
     */
    private static final int MAX_IMAGE_NUMBER_DEFAULT = 6;
    /**
     * Limit in bytes, 600 * 1024 = 614400, checked against the length of the written JPEG file.
     */
    private static final long MAX_IMAGE_SIZE = 600 * 1024;

    public static final String EXTRA_URI_LIST = "extra_uri_list";
    public static final String EXTRA_RESULT = "extra_result";

    private GridView mImageGrid;
    private ImageAdapter mImageAdapter;
    private ImagePicker mImagePick;
    private List<Uri> mImageUriList;
    private TextView saveText;
    private int mMaxImageNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_add_images);
    }

    /**
     * Fills mMaxImageNumber and mImageUriList from the intent; a missing list becomes a new empty
     * list, so later size checks and adds have a list to work on.
     */
    private void getIntentData() {
        try {
            mMaxImageNumber = getIntent().getIntExtra(EXTRA_MAX_IMAGE_NUMBER, MAX_IMAGE_NUMBER_DEFAULT);
            Serializable uriList = getIntent().getSerializableExtra(EXTRA_URI_LIST);
            if (uriList == null) {
                mImageUriList = new ArrayList<Uri>();
            } else {
                mImageUriList = (List<Uri>) uriList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {
        mImageGrid = (GridView) findViewById(R.id.imageGrid);
        mImageAdapter = new ImageAdapter(this);
        mImageAdapter.setOnAddImageClickListener(this);
        mImageGrid.setAdapter(mImageAdapter);
        saveText = (TextView) findViewById(R.id.saveText);
        saveText.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setTitleText("添加图片");
        mImageAdapter.setItems(mImageUriList);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, AddImagesActivity.class);
        context.startActivity(intent);
    }

    /**
     * Only an Activity context can receive a result, so for any other Context nothing is started.
     */
    public static void startForResult(Context context, List<Uri> uriList, int requestCode) {
        Intent intent = new Intent(context, AddImagesActivity.class);
        intent.putExtra(EXTRA_URI_LIST, (Serializable) uriList);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    public static void startForResult(Context context, List<Uri> uriList, int maxSelect, int requestCode) {
        Intent intent = new Intent(context, AddImagesActivity.class);
        intent.putExtra(EXTRA_URI_LIST, (Serializable) uriList);
        intent.putExtra(EXTRA_MAX_IMAGE_NUMBER, maxSelect);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    public static void startForResult(Fragment fragment, List<Uri> uriList, int maxSelect, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), AddImagesActivity.class);
        intent.putExtra(EXTRA_URI_LIST, (Serializable) uriList);
        intent.putExtra(EXTRA_MAX_IMAGE_NUMBER, maxSelect);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker exists only after the add view has been tapped once; it gets the result
        // first, and then the crop handler reads its output URI.
        if (mImagePick != null) {
            mImagePick.onActivityResult(requestCode, resultCode, data);
        }
        onActivityResultForCrop(requestCode, resultCode, data);
    }

    /**
     * 图片裁剪回调
     */
    @SuppressLint("NewApi")
    private void onActivityResultForCrop(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Uri outputUri = mImagePick.getOutputUri();
            String photoName = "IMG";
            Date date = new Date(System.currentTimeMillis()); //系统当前时间
            // IMG and jpg are quoted so the formatter copies them literally instead of reading
            // their letters as pattern fields; the name has the form IMG_yyyyMMdd_HHmmss.jpg with
            // the current time filled in.
            SimpleDateFormat dateFormat = new SimpleDateFormat("'" + photoName + "'_yyyyMMdd_HHmmss.'jpg'");
            File imageFile = new File(AppConfig.StorageConfig.imageDir, dateFormat.format(date));
            long fileLength = 0;
            try {
                // The bitmap is decoded from the picker's output URI, and its longer side is
                // brought down to at most 600 pixels before it is written at JPEG quality 100.
                Bitmap bitmap = scaleDown(MediaStore.Images.Media.getBitmap(this.getContentResolver(), outputUri), 600, true);
                BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(imageFile));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                // If reading or writing throws, the image is not added to the list.
                fileLength = imageFile.length();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            // Example: a 700000-byte file exceeds 614400, so only the retry dialog is shown; the
            // file stays on disk but is not added to the list.
            if (fileLength > MAX_IMAGE_SIZE) {
                new AlertDialog.Builder(this).setMessage("图片最大不能超过600KB，请重新选择").setPositiveButton("好的", null).show();
            } else {
                mImageUriList.add(Uri.fromFile(imageFile));
                mImageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Scales so that both sides fit within maxImageSize while keeping the aspect ratio, by using
     * the smaller of the two ratios. Example: 1200x800 with 600 gives ratios 0.5 and 0.75, so 0.5
     * is used and the result is 600x400. A 400x300 image gives ratio 1.5 and is returned as the
     * same object, never enlarged.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
                                   boolean filter) {

        float ratio = Math.min(
                (float) maxImageSize / realImage.getWidth(),
                (float) maxImageSize / realImage.getHeight());
        if (ratio >= 1) {
            return realImage;
        }
        int width = Math.round((float) ratio * realImage.getWidth());
        int height = Math.round((float) ratio * realImage.getHeight());

        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width,
                height, filter);
        return newBitmap;
    }

    /**
     * 处理保存事件和添加图片事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.saveText:
                Intent intent = new Intent();
                // The list, including images added on this screen, is returned; callers read it
                // with EXTRA_RESULT.
                intent.putExtra(EXTRA_RESULT, (Serializable) mImageUriList);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.imageView:
                onAddImageButtonClick();
                break;
        }
    }

    private void onAddImageButtonClick() {
        // Example: with the default limit of 6 and six images already listed, the dialog shows the
        // limit and no picker opens.
        if (mImageUriList.size() >= mMaxImageNumber) {
            new AlertDialog.Builder(this).setMessage(String.format("最多只能添加%d张图片", mMaxImageNumber)).setPositiveButton("好的", null).show();
            return;
        }
        // A new picker is made on each tap, so onActivityResult forwards to the most recent one.
        mImagePick = new ImagePicker(this, false);
        mImagePick.show();
    }
}
