/*
 * Gson body of a single creation lookup; absent keys leave the strings null and id 0, so check
 * status before using the rest.
 */
package club.dalsatro.app.models.responses;

/**
 * status is "success" when the creation was found.
 */
public class DalsatroResponse {
    String status;
    int id;
    String image;
    String video;

    public String getStatus() {
        return status;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getVideo() {
        return video;
    }
}
