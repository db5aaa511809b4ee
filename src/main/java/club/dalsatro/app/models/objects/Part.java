/*
 * Catalogue entry for one part: ids for the part, pack, category and type, a caption, image list,
 * thumbnail and integer flags. Parts order by their sort value through compareTo, which lets a
 * list of parts be sorted with Collections.sort.
 */
package club.dalsatro.app.models.objects;

import android.support.annotation.NonNull;

import java.util.Arrays;

/**
 * A class for Part data representation
 */
public class Part implements Comparable<Part> {
    int part_id;
    int pack_id;
    int category_id;
    int type_id;
    String caption;
    int sort;
    String[] images;
    int hidden;
    int demo;
    String thumbnail;

    public Part() {

    }

    @Override
    public String toString() {
        return "Part{" +
                "part_id=" + part_id +
                ", pack_id=" + pack_id +
                ", category_id=" + category_id +
                ", type_id=" + type_id +
                ", caption='" + caption + '\'' +
                ", sort=" + sort +
                ", images=" + Arrays.toString(images) +
                ", thumbnail='" + thumbnail + '\'' +
                ", hidden=" + hidden +
                ", demo=" + demo +
                '}';
    }

    /**
     * The flags are ints; only 1 means true, so 0 or 2 both give false.
     */
    public boolean isHidden() {
        return hidden == 1;
    }

    public boolean isDemo() {
        return demo == 1;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getPack_id() {
        return pack_id;
    }

    public int getCategory_id() {
        return category_id;
    }

    public String[] getImages() {
        return images;
    }

    public int getPart_id() {
        return part_id;
    }

    public int getType_id() {
        return type_id;
    }

    public String getCaption() {
        return caption;
    }

    private int getSort() {
        return sort;
    }

    /**
     * Ascending by sort: a part with sort 3 against one with 7 gives 3 - 7 = -4, so it comes
     * first; equal sort values give 0.
     */
    @Override
    public int compareTo(@NonNull Part o) {
        return this.getSort() - o.getSort();
    }
}
