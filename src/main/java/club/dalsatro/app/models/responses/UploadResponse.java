/*
 * Gson body of an upload or update; the id and pin go back in updateEmoji and deleteEmoji.
 */
package club.dalsatro.app.models.responses;

/**
 * The id of the stored creation and the pin that allows to change or delete it.
 */
public class UploadResponse {
    String id;
    String pin;

    public String getId() {
        return id;
    }

    public String getPin() {
        return pin;
    }
}
