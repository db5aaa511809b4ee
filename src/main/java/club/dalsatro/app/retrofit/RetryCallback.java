/*
 * Retries failed Retrofit calls by enqueueing a clone with this same callback object, so its retry
 * count spans all attempts.
 */
package club.dalsatro.app.retrofit;

import club.dalsatro.app.utils.Log;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * A failed call is sent again, as a clone, up to TOTAL_RETRIES times; after that
 * onFailedAfterRetry gets the last failure. Callers hand a null body to onFailure too.
 */
public abstract class RetryCallback<T> implements Callback<T> {
    static final int TOTAL_RETRIES = 3;

    private int retryCount = 0;

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Log.e(t.getMessage());
        // Post-increment: failures 1 to 3 retry (logged 1/3 to 3/3) and the fourth gives up, so a
        // call runs at most four times.
        if (retryCount++ < TOTAL_RETRIES) {
            Log.d("Retrying (" + retryCount + "/" + TOTAL_RETRIES + ")");
            call.clone().enqueue(this);
        } else {
            onFailedAfterRetry(t);
        }
    }

    protected abstract void onFailedAfterRetry(Throwable t);
}
