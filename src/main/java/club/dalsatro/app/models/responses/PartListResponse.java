/*
 * Gson body of a parts query; parts stays null when the key is missing.
 */
package club.dalsatro.app.models.responses;

import club.dalsatro.app.models.objects.Part;

public class PartListResponse {
    Part[] parts;

    public Part[] getParts() {
        return parts;
    }
}
