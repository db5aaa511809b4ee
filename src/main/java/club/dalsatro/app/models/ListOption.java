package club.dalsatro.app.models;

import android.support.annotation.DrawableRes;

/**
 * textResource is a String, not a resource id; only drawableResource must be a drawable id.
 */
public class ListOption {
    private final String textResource;
    private final int drawableResource;

    public ListOption(String textResource, @DrawableRes int drawableResource) {
        this.textResource = textResource;
        this.drawableResource = drawableResource;
    }

    public String getTextResource() {
        return textResource;
    }

    public int getDrawableResource() {
        return drawableResource;
    }
}
