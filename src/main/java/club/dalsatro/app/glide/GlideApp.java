/*
 * Static access to Glide that returns the app's GlideRequests instead of the plain RequestManager.
 */
package club.dalsatro.app.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * Entry point of the app's Glide requests (what Glide's annotation processor makes for an
 * AppGlideModule). GeneratedAppGlideModuleImpl makes Glide hand out GlideRequests.
 */
public final class GlideApp {
    private GlideApp() {
    }

    /**
     * Follows the lifecycle of the context: an activity's own, or the application's.
     */
    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        // The cast holds only while Glide is configured to create GlideRequests as its request
        // managers.
        return (GlideRequests) Glide.with(context);
    }
}
