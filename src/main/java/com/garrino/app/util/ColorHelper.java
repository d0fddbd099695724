/*
 * Helpers for colors from resources and for turning a picked image Uri into a Bitmap or a file
 * path; decodeBitmap and getRealPath both read through the context's ContentResolver.
 */
package com.garrino.app.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.garrino.app.application.APP;

import java.io.IOException;
import java.io.InputStream;

public class ColorHelper {

    public static int getColor(int colorRes) {
        return APP.getInstance().getResources().getColor(colorRes);
    }

    public static Bitmap decodeBitmap(Context context, Uri uri) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            // decodeStream returns null when the data is not a decodable image, so callers must
            // handle null here as well as after an IOException.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // content:// 转为文件路径；file:// 直接取路径
    public static String getRealPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Only the first row's DATA column is read; a missing cursor or an empty result yields
        // null.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
