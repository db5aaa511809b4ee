package club.dalsatro.app.glide;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options that GlideRequests keeps as its defaults.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
