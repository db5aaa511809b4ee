/*
 * Keeps one lazily built Retrofit ApiService for the current base URL. setBaseUrl drops the
 * instance, so the next getInstance builds one for the new address. Both static methods lock the
 * class, so a switch and a lookup never interleave.
 */
package club.dalsatro.app.retrofit;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit client of the app's server. Its answers are delivered on the main thread.
 */
public class ApiClient {
    /**
     * The server on this machine; setBaseUrl points the app at another one.
     */
    public static final String DEFAULT_BASE_URL = "http://localhost:8080/";

    private static String baseUrl = DEFAULT_BASE_URL;
    private static ApiClient instance;

    private final ApiService apiService;

    private ApiClient(String baseUrl) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Callbacks are posted to the main looper, so Callback methods may touch views.
        apiService = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build()
                .create(ApiService.class);
    }

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient(baseUrl);
        }
        return instance;
    }

    /**
     * The address ends with a slash, e.g. "http://127.0.0.1:8080/".
     */
    public static synchronized void setBaseUrl(String url) {
        baseUrl = url;
        // ApiService objects taken before this call keep the old address.
        instance = null;
    }

    public ApiService getApiService() {
        return apiService;
    }
}
