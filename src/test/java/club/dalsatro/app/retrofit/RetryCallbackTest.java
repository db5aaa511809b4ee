/*
 * Checks RetryCallback's retry limit with a dynamic proxy in place of a Retrofit Call. The proxy
 * counts enqueue and clone calls in a shared array. It fails the first N enqueues with an
 * IOException and answers success after that, calling the callback synchronously. clone returns
 * the same proxy, so every retry goes through the same handler and counters. The callback records
 * either the body or the final failure's message in events.
 */
package club.dalsatro.app.retrofit;

import static org.junit.Assert.*;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Issue 5: a failed call is sent again (as a clone) 3 times, then given up. */
@RunWith(RobolectricTestRunner.class)
public class RetryCallbackTest {
    private final List<Object> events = new ArrayList<>();

    /** Sends a call that fails `failures` times, then answers "ok"; gives {enqueues, clones}. */
    @SuppressWarnings("unchecked")
    private int[] send(int failures) {
        int[] attempts = {0, 0};
        // The one-element array lets the lambda hand the proxy itself to the callback as the call.
        Call<String>[] call = new Call[1];
        call[0] = (Call<String>) Proxy.newProxyInstance(Call.class.getClassLoader(), new Class<?>[]{Call.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("clone")) {
                        attempts[1]++;
                        // Returning the same proxy sends retries made on a clone into this handler
                        // and its counters.
                        return proxy;
                    }
                    // Every method other than clone is taken to be enqueue, with the callback as
                    // its first argument.
                    Callback<String> cb = (Callback<String>) args[0]; // enqueue
                    if (++attempts[0] <= failures) cb.onFailure(call[0], new IOException("fail " + attempts[0]));
                    else cb.onResponse(call[0], Response.success("ok"));
                    return null;
                });
        call[0].enqueue(new RetryCallback<String>() {
            @Override
            public void onResponse(Call<String> c, Response<String> r) {
                events.add(r.body());
            }

            @Override
            protected void onFailedAfterRetry(Throwable t) {
                events.add(t.getMessage());
            }
        });
        return attempts;
    }

    @Test
    public void givesUpAfterThreeRetriesAndNotBefore() {
        // With 4 failures the original call and 3 retries all fail, giving 4 enqueues and 3
        // clones, and the 4th failure's message is reported once. With 3 failures the 4th attempt
        // succeeds with the same counts.
        assertArrayEquals(new int[]{4, 3}, send(4)); // 1 + 3 retries, each on a clone
        assertEquals(List.of("fail 4"), events);
        events.clear();
        assertArrayEquals(new int[]{4, 3}, send(3));
        assertEquals(List.of("ok"), events);
    }
}
