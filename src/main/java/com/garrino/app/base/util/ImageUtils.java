/*
 * Static helpers that load an image into an ImageView through the shared Picasso instance from
 * PicassoManager, showing loadingImage while it loads and again if loading fails. The url variants
 * prefix ApiConfig.getBaseUrl() to a relative path, except displayUrlCroppedErrorOnly, which loads
 * the url as given. The fit() variants wait until the view is measured and scale the image to its
 * size.
 */
package com.garrino.app.base.util;

import android.net.Uri;
import android.widget.ImageView;

import com.garrino.app.global.AppConfig.ApiConfig;

public class ImageUtils
{
    public static void displayUrl(String url, ImageView imageView, int loadingImage)
    {
        // The url is appended directly to the base URL, with no separator added between them.
        PicassoManager.getPicasso()
            .load(ApiConfig.getBaseUrl() + url)
            .placeholder(loadingImage)
            .error(loadingImage)
            .into(imageView);
    }
    
    public static void displayUriCropped(Uri uri, ImageView imageView, int loadingImage)
    {
        // A content or file Uri is loaded as is. centerCrop fills the view and trims the overflow,
        // and it needs fit() before it to know the target size.
        PicassoManager.getPicasso()
            .load(uri)
            .fit()
            .centerCrop()
            .placeholder(loadingImage)
            .error(loadingImage)
            .into(imageView);
    }
    
    public static void displayUrlCropped(String url, ImageView imageView, int loadingImage)
    {
        PicassoManager.getPicasso()
            .load(ApiConfig.getBaseUrl() + url)
            .fit()
            .centerCrop()
            .placeholder(loadingImage)
            .error(loadingImage)
            .into(imageView);
    }
    
    public static void displayUrlInside(String url, ImageView imageView, int loadingImage)
    {
        // centerInside scales the whole image to fit within the view, leaving empty space rather
        // than cropping.
        PicassoManager.getPicasso()
            .load(ApiConfig.getBaseUrl() + url)
            .fit()
            .centerInside()
            .placeholder(loadingImage)
            .error(loadingImage)
            .into(imageView);
    }
    
    public static void displayResourceCropped(int resourceId, ImageView imageView, int loadingImage)
    {
        PicassoManager.getPicasso()
            .load(resourceId)
            .fit()
            .centerCrop()
            .placeholder(loadingImage)
            .error(loadingImage)
            .into(imageView);
    }
    
    public static void displayResourceInside(int resourceId, ImageView imageView, int loadingImage)
    {
        PicassoManager.getPicasso()
            .load(resourceId)
            .fit()
            .centerInside()
            .placeholder(loadingImage)
            .error(loadingImage)
            .into(imageView);
    }
    
    public static void displayUriErrorOnly(Uri uri, ImageView imageView, int loadingImage)
    {
        // Sets no placeholder, only the error image that appears on failure.
        PicassoManager.getPicasso().load(uri).fit().centerCrop().error(loadingImage).into(imageView);
    }
    
    public static void displayUrlCroppedErrorOnly(String url, ImageView imageView, int loadingImage)
    {
        PicassoManager.getPicasso().load(url).fit().centerCrop().error(loadingImage).into(imageView);
    }
}
