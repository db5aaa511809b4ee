/*
 * Read-only description of a purchasable pack: id, presentation image, title, description, preview
 * image list and a Google in-app purchase id, exposed through getters and printed by toString.
 */
package club.dalsatro.app.models.objects;

import java.util.Arrays;

/**
 * A class for Pack data representation
 */
public class Pack {
    /**
     * Nothing in this class assigns these fields, so each getter returns 0 or null until code
     * elsewhere fills them.
     */
    int id;
    String presentationimage;
    String title;
    String description;
    String[] semojipreviewimages;
    String google_iap_id;

    public int getId() {
        return id;
    }

    public String getPresentationimage() {
        return presentationimage;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String[] getSemojipreviewimages() {
        return semojipreviewimages;
    }

    public String getGoogle_iap_id() {
        return google_iap_id;
    }

    @Override
    public String toString() {
        return "Pack{" +
                "id=" + id +
                ", presentationimage='" + presentationimage + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", semojipreviewimages=" + Arrays.toString(semojipreviewimages) +
                ", google_iap_id='" + google_iap_id + '\'' +
                '}';
    }
}
