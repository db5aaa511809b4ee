/*
 * Gson body of the pack list; packs stays null when the key is missing.
 */
package club.dalsatro.app.models.responses;

import club.dalsatro.app.models.objects.Pack;

public class PacksResponse {
    Pack[] packs;

    public Pack[] getPacks() {
        return packs;
    }
}
