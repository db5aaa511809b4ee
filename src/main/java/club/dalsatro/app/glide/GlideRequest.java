/*
 * Narrows the return types of RequestBuilder: load and diskCacheStrategy return the same builder
 * cast to GlideRequest, so the chain stays typed for GlideRequests users.
 */
package club.dalsatro.app.glide;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * RequestBuilder whose chained calls stay typed as GlideRequest, so the request options can
 * follow load().
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private, so only code in the glide package can create requests.
     */
    GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
                 @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> load(@Nullable String string) {
        // The cast holds because RequestBuilder's load returns the builder itself.
        return (GlideRequest<TranscodeType>) super.load(string);
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        // Merges a fresh options object, carrying only the disk cache strategy, into the options
        // of this request.
        return (GlideRequest<TranscodeType>) apply(new RequestOptions().diskCacheStrategy(strategy));
    }
}
