/*
 * Lets the user take a photo or pick one from the gallery through a dialog, optionally crops the
 * image to a square, and exposes a Uri. The host must call show() and then forward its
 * onActivityResult to this object. Request code 102 is the camera and 101 is the gallery. Cropping
 * is launched with Crop.REQUEST_CROP, and the host must handle that result itself. outputUri is
 * the shared state: it holds the camera target after a photo, or the gallery Uri when cropping is
 * off.
 */
package com.garrino.module.more.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;

import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;
import com.garrino.app.util.FileUtil;
import com.garrino.app.util.PickerUtil;
import com.garrino.xiaosi.R;

import in.teze.widget.TzDialog;

public class ImagePicker {

    // 默认开启切图模式
    private boolean cropEnabled;

    private Activity activity;
    /**
     * Set only by the Fragment constructor. When it is non-null, the camera, gallery and crop
     * screens are launched through it, so their results reach the fragment's onActivityResult.
     */
    private Fragment fragment;

    /**
     * Camera output target, or the picked gallery image when cropping is disabled; it is null
     * until one of those happens.
     */
    private Uri outputUri;

    public ImagePicker(Activity activity) {
        this.activity = activity;
        this.cropEnabled = true;
    }

    public ImagePicker(Activity activity, boolean cropEnabled) {
        this.activity = activity;
        this.cropEnabled = cropEnabled;
    }

    /**
     * The activity is read from the fragment at construction, so the fragment must already be
     * attached.
     */
    public ImagePicker(Fragment fragment) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.cropEnabled = true;
    }

    public void show() {
        showPickDialog();
    }

    /**
     * Each call builds and shows a new dialog instance.
     */
    private void showPickDialog() {
        final TzDialog dialog = new TzDialog(activity);
        dialog.setContentView(R.layout.dialog_image_pick);
        dialog.show();
        dialog.findViewById(R.id.takePhotoBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 调用系统相机
                if (fragment != null) {
                    // takePhoto returns the Uri the camera writes to. It is stored here because
                    // the 102 branch of onActivityResult reads this field rather than the result
                    // intent.
                    outputUri = PickerUtil.takePhoto(fragment, 102);
                } else {
                    outputUri = PickerUtil.takePhoto(activity, 102);
                }
            }
        });
        dialog.findViewById(R.id.galleryPickBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 调用图库
                dialog.dismiss();
                if (fragment != null) {
                    PickerUtil.pickImage(fragment, 101);
                } else {
                    PickerUtil.pickImage(activity, 101);
                }
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Only RESULT_OK is handled, so a cancelled pick leaves outputUri unchanged. With cropping on,
     * every source gets a fresh destination from FileUtil.newImageUri() that this object doesn't
     * keep, so the cropped Uri must come from the crop result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (cropEnabled) {
                if (requestCode == 101 && data != null) {
                    Uri source = data.getData();
                    Uri dest = FileUtil.newImageUri();
                    if (fragment != null) {
                        fragment.startActivityForResult(cropIntent(source, dest), Crop.REQUEST_CROP);
                    } else {
                        new Crop(source).output(dest).asSquare().start(activity);
                    }
                }

                // Uses the stored camera target as the crop source; the data intent isn't needed
                // or checked here.
                if (requestCode == 102) {
                    Uri source = outputUri;
                    Uri dest = FileUtil.newImageUri();
                    if (fragment != null) {
                        fragment.startActivityForResult(cropIntent(source, dest), Crop.REQUEST_CROP);
                    } else {
                        new Crop(source).output(dest).asSquare().start(activity);
                    }
                }
            } else {
                // With cropping off, the gallery Uri replaces outputUri. A camera result needs no
                // action because outputUri already holds the photo's target.
                if (requestCode == 101 && data != null) {
                    outputUri = data.getData();
                }
            }
        }
    }

    // android-crop starts only for a framework Fragment, so a support fragment gets the same intent
    private Intent cropIntent(Uri source, Uri dest) {
        // aspect_x and aspect_y set to 1 give the same square crop that asSquare() requests on the
        // activity path.
        return new Intent(activity, CropImageActivity.class).setData(source).putExtra(MediaStore.EXTRA_OUTPUT, dest)
                .putExtra("aspect_x", 1).putExtra("aspect_y", 1);
    }

    public Uri getOutputUri() {
        return outputUri;
    }
}
