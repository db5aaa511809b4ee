/*
 * Gson fills semojis from the JSON key of that name; it stays null when the key is absent.
 */
package club.dalsatro.app.models.responses;

import club.dalsatro.app.models.objects.Dalsatro;

/**
 * One page of creations.
 */
public class DalsatroListResponse {
    Dalsatro[] semojis;

    public Dalsatro[] getSemojis() {
        return semojis;
    }
}
