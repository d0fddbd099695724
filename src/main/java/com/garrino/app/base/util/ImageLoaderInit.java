/*
 * Configures the Universal Image Loader singleton with bounded memory and disk caches.
 * initImageLoader builds the configuration, taking the memory cache size from getMemoryCacheSize
 * and the disk cache from createDiskCache, then installs it through
 * ImageLoader.getInstance().init. It must run before any ImageLoader display call.
 */
package com.garrino.app.base.util;

import android.app.ActivityManager;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.garrino.app.application.APP;
import com.garrino.app.application.UserSession;
import com.garrino.app.global.AppConfig.StorageConfig;

import java.io.File;
import java.io.IOException;

public class ImageLoaderInit
{

    /**
     * 初始化ImageLoader
     *
     * @param context
     */
    public static void initImageLoader(Context context)
    {
        // Decoded images kept in memory are capped at 480x800. Three loader threads take tasks in
        // FIFO order, and memory holds only one size of each image at a time.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).memoryCacheExtraOptions(480, 800)
            .memoryCache(new LruMemoryCache(getMemoryCacheSize()))
            .diskCacheExtraOptions(480, 800, null)
            .threadPoolSize(3)
            .threadPriority(4)
            .tasksProcessingOrder(QueueProcessingType.FIFO)
            .denyCacheImageMultipleSizesInMemory()
            .diskCache(createDiskCache())
            .diskCacheSize(50 * 1024 * 1024)
            // 50 Mb
            .diskCacheFileCount(100)
            .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
            .imageDownloader(new BaseImageDownloader(context))
            .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
            .build();
        
        ImageLoader.getInstance().init(config);
    }
    
    /**
     * Prefers an LRU disk cache of 50 MB and at most 100 files in an imageCache folder under the
     * configured cache directory. If opening it throws IOException, it falls back to an unbounded
     * cache in the same folder so setup still completes.
     */
    private static DiskCache createDiskCache()
    {
        File dir = new File(StorageConfig.cacheDir, "imageCache");
        try
        {
            return new LruDiskCache(dir, null, new HashCodeFileNameGenerator(), 50 * 1024 * 1024, 100);
        }
        catch (IOException e)
        {
            return new UnlimitedDiskCache(dir);
        }
    }
    
    /**
     * Get the App memoryCache size
     */
    public static int getMemoryCacheSize()
    {
        ActivityManager activityManager =
            (ActivityManager)APP.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        // The memory class is the per-app heap limit in megabytes reported by the system. For
        // example, a memory class of 64 gives 1024*1024*64/8 = 8388608 bytes, an 8 MB cache.
        int memoryCacheSize = activityManager.getMemoryClass();
        
        // When both UserSession checks pass, the large-heap memory class replaces the normal one
        // before the one-eighth share is taken.
        if (UserSession.isHoneycombOrLater() && UserSession.isLargeHeapEnabled(APP.getInstance()))
        {
            memoryCacheSize = UserSession.getLargeMemoryClassMb(activityManager);
        }
        
        // 12.5% of the app's memory class
        return 1024 * 1024 * memoryCacheSize / 8;
    }
}
