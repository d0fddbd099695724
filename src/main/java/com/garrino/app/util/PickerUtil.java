/*
 * Starts the camera or the gallery for a result, from an Activity or from a support Fragment; the
 * Fragment overloads deliver the result to that fragment's onActivityResult.
 */
package com.garrino.app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

/**
 * 拍照与图库选图
 */
public class PickerUtil {

    /**
     * Returns the Uri the camera writes into. The caller must keep it, because the photo is read
     * from there after the result arrives.
     */
    public static Uri takePhoto(Activity activity, int requestCode) {
        Uri uri = FileUtil.newImageUri();
        activity.startActivityForResult(cameraIntent(uri), requestCode);
        return uri;
    }

    public static Uri takePhoto(Fragment fragment, int requestCode) {
        Uri uri = FileUtil.newImageUri();
        fragment.startActivityForResult(cameraIntent(uri), requestCode);
        return uri;
    }

    public static void pickImage(Activity activity, int requestCode) {
        activity.startActivityForResult(galleryIntent(), requestCode);
    }

    public static void pickImage(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(galleryIntent(), requestCode);
    }

    private static Intent cameraIntent(Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return intent;
    }

    private static Intent galleryIntent() {
        // ACTION_PICK over external images; the chosen image's Uri comes back as the data of the
        // result intent.
        return new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
    }
}
