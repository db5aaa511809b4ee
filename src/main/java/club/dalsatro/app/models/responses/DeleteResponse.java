/*
 * Gson body of the delete call; both fields are null when the server sends neither key.
 */
package club.dalsatro.app.models.responses;

/**
 * status is "not found" when nothing was deleted; message tells why.
 */
public class DeleteResponse {
    String status;
    String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
