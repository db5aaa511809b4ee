/*
 * Gson body of a part redemption, read through getPart.
 */
package club.dalsatro.app.models.responses;

import club.dalsatro.app.models.objects.Part;

/**
 * part is null when the server gives none.
 */
public class PartResponse {
    Part part;

    public Part getPart() {
        return part;
    }
}
