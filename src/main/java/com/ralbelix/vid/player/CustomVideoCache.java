package com.ralbelix.vid.player;

import android.content.Context;

import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;

import java.io.File;

/**
 * Data sources that read videos through one on-disk cache over HTTP. Media3 allows one SimpleCache
 * per folder and a factory is made for every item, so the cache is static; another one is made
 * only when the cache folder changes (another application instance in the same process).
 */
public class CustomVideoCache implements DataSource.Factory {
    private static final long MAX_CACHE_BYTES = 100 * 1024 * 1024;
    private static SimpleCache cache;
    private static File cacheFolder;
    private final Context context;

    public CustomVideoCache(Context context) {
        this.context = context.getApplicationContext();
    }

    private static synchronized SimpleCache getCache(Context context) {
        File folder = new File(context.getCacheDir(), "videos");
        if (cache == null || !folder.equals(cacheFolder)) {
            cacheFolder = folder;
            cache = new SimpleCache(folder, new LeastRecentlyUsedCacheEvictor(MAX_CACHE_BYTES), new StandaloneDatabaseProvider(context));
        }
        return cache;
    }

    @Override
    public DataSource createDataSource() {
        return new CacheDataSource(getCache(context), new DefaultHttpDataSource.Factory().createDataSource());
    }
}
