/*
 * Immutable holder for one parts category: a drawable resource id, a string resource id for its
 * name and a category id, set once in the constructor and read back through getters; toString
 * prints all three values.
 */
package club.dalsatro.app.models;

public class PartsCategory {
    private final int mDrawableResource;
    private final int mStringResource;
    private final int mCategoryId;

    public PartsCategory(int drawable, int name, int category_id) {
        mDrawableResource = drawable;
        mStringResource = name;
        mCategoryId = category_id;
    }

    @Override
    public String toString() {
        return "PartsCategory{" +
                "drawableResource=" + mDrawableResource +
                ", stringResource=" + mStringResource +
                ", categoryId=" + mCategoryId +
                '}';
    }

    public int getDrawableResource() {
        return mDrawableResource;
    }

    public int getStringResource() {
        return mStringResource;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

}
