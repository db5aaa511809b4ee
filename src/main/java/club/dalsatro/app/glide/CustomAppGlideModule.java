/*
 * A Glide module that swaps the default bitmap pool and memory cache for LRU versions of fixed
 * size. Glide applies these options when it builds its instance.
 */
package club.dalsatro.app.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;

/**
 * This class allows to set custom options for the use of the defaults.
 */
@GlideModule
public class CustomAppGlideModule extends AppGlideModule {

  @Override
  public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    // 1024 * 1024 * 30 = 31,457,280 bytes. Once that total is exceeded, the least recently used
    // bitmaps are evicted.
    int bitmapPoolSizeBytes = 1024 * 1024 * 30; // 30mb
    builder.setBitmapPool(new LruBitmapPool(bitmapPoolSizeBytes));

    // 1024 * 1024 * 20 = 20,971,520 bytes for cached resources, a budget separate from the bitmap
    // pool's.
    int memoryCacheSizeBytes = 1024 * 1024 * 20; // 20mb
    builder.setMemoryCache(new LruResourceCache(memoryCacheSizeBytes));
  }
}
