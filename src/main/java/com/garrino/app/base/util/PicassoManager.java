/*
 * Lazily creates one app-wide Picasso instance with a memory cache sized from the app's heap class
 * and 16-bit bitmaps. getPicasso is the only way callers reach it.
 */
package com.garrino.app.base.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.garrino.app.application.APP;
import com.garrino.app.application.UserSession;

public class PicassoManager
{
    /**
     * Marked volatile so that the double-checked locking in getPicasso publishes a fully built
     * instance to other threads.
     */
    private static volatile Picasso picasso;
    
    public static Picasso getPicasso()
    {
        if (picasso == null)
        {
            synchronized (PicassoManager.class)
            {
                // This second check inside the lock stops two threads that both saw null from each
                // building an instance.
                if (picasso == null)
                {
                    initPicasso();
                }
            }
        }
        
        return picasso;
    }
    
    private static void initPicasso()
    {
        Picasso.Builder builder =
            new Picasso.Builder(APP.getInstance()).memoryCache(new LruCache(getMemoryCacheSize()))
                .defaultBitmapConfig(Bitmap.Config.RGB_565)
                .loggingEnabled(false);
                
        picasso = builder.build();
    }
    
    /**
     * Get the App memoryCache size
     */
    public static int getMemoryCacheSize()
    {
        ActivityManager activityManager =
            (ActivityManager)APP.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        int memoryCacheSize = activityManager.getMemoryClass();
        
        if (UserSession.isHoneycombOrLater() && UserSession.isLargeHeapEnabled(APP.getInstance()))
        {
            memoryCacheSize = UserSession.getLargeMemoryClassMb(activityManager);
        }
        
        // 12.5% of the app's memory class
        return 1024 * 1024 * memoryCacheSize / 8;
    }
}
