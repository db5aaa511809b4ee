/*
 * Gson body of the version check; both strings are null when the server omits them.
 */
package club.dalsatro.app.models.responses;

/**
 * The newest version of the app that the server offers, and where to get it.
 */
public class VersiontResponse {
    String version;
    String url;

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }
}
