/*
 * Builds multipart upload requests for the attachment API and sends them asynchronously through
 * Retrofit, handing the result to the caller's Callback. Each request carries module, module_id
 * and remark form fields that tag what the files belong to. Avatars use the single-file
 * uploadAttach endpoint, and every other upload uses uploadAttachBatch with repeated "files"
 * parts. Article, weixin and share-cover images are first downscaled into new files by
 * compressToCache, while question and certificate images are sent at full size. Null Uris in the
 * inputs are skipped.
 */
package com.garrino.module.more.core;

import android.net.Uri;

import com.garrino.app.application.APP;
import com.garrino.app.util.BitmapUtil;
import com.garrino.app.util.ColorHelper;
import com.garrino.app.util.FileUtil;
import com.garrino.module.common.api.CommonApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.Attach;
import com.garrino.module.common.model.ListResponse;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import retrofit.Callback;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public class AttachUploader {

    /**
     * uri.getPath() is used directly as a file path, so uri must point at a local file. The file
     * is sent without compression.
     */
    public static void uploadAvatar(String moduleId, Uri uri, Callback<Attach> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("module", "adviser_avatar");
        params.put("module_id", moduleId);
        params.put("remark", "博闻头像");
        TypedFile typedFile = new TypedFile("multipart/form-data", new File(uri.getPath()));
        RetrofitHelper.getAdapter().create(CommonApi.class).uploadAttach(params, typedFile,
                callback);
    }

    /**
     * Each map key is sent as that part's file name through NamedTypedFile, which lets the caller
     * tag each image. An empty key falls back to the compressed file's own name.
     */
    public static void uploadArticleImages(String moduleId, HashMap<String, Uri> imagePaths,
                                           Callback<ListResponse<Attach>> callback) {

        MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();
        multipartTypedOutput.addPart("module", new TypedString("adviser_info"));
        multipartTypedOutput.addPart("module_id", new TypedString(moduleId));
        multipartTypedOutput.addPart("remark", new TypedString("博闻简介"));
        multipartTypedOutput.addPart("type", new TypedString("article"));

        // HashMap iteration order is unspecified, so the "files" parts may not follow the order in
        // which the caller added entries.
        Set<String> keys = imagePaths.keySet();
        for (String key : keys) {
            Uri value = imagePaths.get(key);
            if (value != null) {
                // 处理大图文件
                String compressImgPath = compressToCache(value);

                NamedTypedFile typedFile = new NamedTypedFile("multipart/form-data", new File(compressImgPath));
                typedFile.setCustomName(key);
                multipartTypedOutput.addPart("files", typedFile);
            }
        }
        RetrofitHelper.getAdapter().create(CommonApi.class).uploadAttachBatch(
                multipartTypedOutput, callback);
    }

    /**
     * Images are sent uncompressed and keep the list's order as part order. No type field is sent,
     * unlike the article and weixin uploads.
     */
    public static void uploadQuestionImages(String moduleId, List<Uri> imagePaths,
                                            Callback<ListResponse<Attach>> callback) {
        MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();
        multipartTypedOutput.addPart("module", new TypedString("question"));
        multipartTypedOutput.addPart("module_id", new TypedString(moduleId));
        multipartTypedOutput.addPart("remark", new TypedString("咨询图片"));
        for (int i = 0, n = imagePaths.size(); i < n; i++) {
            Uri value = imagePaths.get(i);

            if (value != null) {
                TypedFile typedFile = new TypedFile("multipart/form-data", new File(value.getPath()));
                multipartTypedOutput.addPart("files", typedFile);
            }
        }
        RetrofitHelper.getAdapter().create(CommonApi.class).uploadAttachBatch(
                multipartTypedOutput, callback);
    }

    /**
     * Same flow as uploadArticleImages, including compression and key-based file names, but the
     * module value comes from the caller.
     */
    public static void uploadWeixinImages(String moduleId, HashMap<String, Uri> imagePaths, String module,
                                          Callback<ListResponse<Attach>> callback) {

        MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();
        multipartTypedOutput.addPart("module", new TypedString(module));
        multipartTypedOutput.addPart("module_id", new TypedString(moduleId));
        multipartTypedOutput.addPart("remark", new TypedString("微刊图片"));
        multipartTypedOutput.addPart("type", new TypedString("article"));

        Set<String> keys = imagePaths.keySet();
        for (String key : keys) {
            Uri value = imagePaths.get(key);
            if (value != null) {
                // 处理大图文件
                String compressImgPath = compressToCache(value);

                NamedTypedFile typedFile = new NamedTypedFile("multipart/form-data", new File(compressImgPath));
                typedFile.setCustomName(key);
                multipartTypedOutput.addPart("files", typedFile);
            }
        }
        RetrofitHelper.getAdapter().create(CommonApi.class).uploadAttachBatch(
                multipartTypedOutput, callback);
    }

    /**
     * 分享转载封面
     */
    public static void uploadShareCover(String moduleId, List<Uri> imagePaths, String module,
                                        Callback<ListResponse<Attach>> callback) {
        // Images are compressed like the article images but keep their generated file names,
        // because no custom name is set.
        MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();
        multipartTypedOutput.addPart("module", new TypedString(module));
        multipartTypedOutput.addPart("module_id", new TypedString(moduleId));
        multipartTypedOutput.addPart("remark", new TypedString("分享转载封面"));
        for (int i = 0, n = imagePaths.size(); i < n; i++) {
            Uri value = imagePaths.get(i);
            if (value != null) {
                // 处理大图文件
                String compressImgPath = compressToCache(value);

                TypedFile typedFile = new TypedFile("multipart/form-data", new File(compressImgPath));
                multipartTypedOutput.addPart("files", typedFile);
            }
        }
        RetrofitHelper.getAdapter().create(CommonApi.class).uploadAttachBatch(
                multipartTypedOutput, callback);
    }

    /**
     * 上传认证证书图片
     */
    public static void uploadCertificate(String moduleId, String module, List<Uri> imagePaths,
                                         Callback<ListResponse<Attach>> callback) {
        MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();
        multipartTypedOutput.addPart("module", new TypedString(module));
        multipartTypedOutput.addPart("module_id", new TypedString(moduleId));
        multipartTypedOutput.addPart("remark", new TypedString("认证证书"));
        for (int i = 0, n = imagePaths.size(); i < n; i++) {
            Uri value = imagePaths.get(i);
            if (value != null) {
                // Resolves the Uri the same way compressToCache does: the real path comes first,
                // and uri.getPath() is used only when it returns null. The file is then sent
                // without compression.
                String urlPath = ColorHelper.getRealPath(APP.getInstance(), value);
                String uriPath;
                if (urlPath != null) {
                    uriPath = urlPath;
                } else {
                    uriPath = value.getPath();
                }
                TypedFile typedFile = new TypedFile("multipart/form-data", new File(uriPath));
                multipartTypedOutput.addPart("files", typedFile);
            }
        }
        RetrofitHelper.getAdapter().create(CommonApi.class).uploadAttachBatch(
                multipartTypedOutput, callback);
    }

    /**
     * Resolves the Uri to a filesystem path and loads a bitmap scaled with 600 as the size bound
     * given to loadScaledBitmap. It writes that bitmap to a fresh path from
     * FileUtil.newImagePath() and returns the path. Each call produces a new file.
     */
    private static String compressToCache(Uri imageUri) {
        String imgPath = ColorHelper.getRealPath(APP.getInstance(), imageUri);
        if (imgPath == null) {
            imgPath = imageUri.getPath();
        }
        String compressImgPath = FileUtil.newImagePath();
        BitmapUtil.saveBitmap(BitmapUtil.loadScaledBitmap(imgPath, 600), compressImgPath);
        return compressImgPath;
    }
}
