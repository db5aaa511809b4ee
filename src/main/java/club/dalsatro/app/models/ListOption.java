package club.dalsatro.app.models;

import android.support.annotation.DrawableRes;

/**
 * text is the label itself; only drawableResource is a resource id, a drawable.
 */
public class ListOption {
    private final String text;
    private final int drawableResource;

    public ListOption(String text, @DrawableRes int drawableResource) {
        this.text = text;
        this.drawableResource = drawableResource;
    }

    public String getText() {
        return text;
    }

    public int getDrawableResource() {
        return drawableResource;
    }
}
