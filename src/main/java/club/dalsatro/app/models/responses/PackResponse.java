package club.dalsatro.app.models.responses;

import club.dalsatro.app.models.objects.Pack;

/**
 * One pack, as the server sends it.
 */
public class PackResponse extends Pack {
}
