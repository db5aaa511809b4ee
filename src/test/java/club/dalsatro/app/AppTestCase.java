/*
 * Base for the app's tests. Before each test, startServer points ApiClient at a new StandInServer,
 * empties the billing store and the static state, and nulls singletons by reflection so their next
 * use builds them against this test's application. After each test, stopServer tears down Glide
 * and stops the server. The helpers run the main looper until a condition holds and collect the
 * visible texts of a view tree.
 */
package club.dalsatro.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import club.dalsatro.app.helpers.FavouritesHandler;
import club.dalsatro.app.helpers.MyDalsatroHandler;
import club.dalsatro.app.retrofit.ApiClient;
import club.dalsatro.app.utils.Constants;
import club.dalsatro.server.StandInServer;

import com.android.billingclient.api.StandInStore;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test gets its own stand-in server on a free port, an empty billing store and the app's
 * singletons anew (Robolectric makes a new application per test, the JVM's statics stay).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected StandInServer server;
    protected dalsaTroApplication app;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, so tests never clash over one.
        server = StandInServer.start(0);
        ApiClient.setBaseUrl(server.getBaseUrl());
        StandInStore.reset();
        Constants.sounds = new ArrayList<>();
        // Nulling these static fields keeps the previous test's handlers and event bus, with its
        // subscribers, out of this test.
        ReflectionHelpers.setStaticField(FavouritesHandler.class, "instance", null);
        ReflectionHelpers.setStaticField(MyDalsatroHandler.class, "instance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // FileProvider keeps the roots of the first test's data folder.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // ButterKnife ignores clicks until a click of an earlier test has been handled.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        app = (dalsaTroApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        // Glide keeps a static singleton bound to the application it started with; tearing it down
        // lets the next test build one on its own context.
        Glide.tearDown();
        server.stop();
    }

    /**
     * Runs the main looper, where the server's answers and other threads' results arrive, until
     * the condition holds.
     */
    protected static void waitUntil(BooleanSupplier condition) {
        // The limit is 10 seconds; the condition is tested before the first idle, so one that
        // already holds returns at once.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting");
            }
            idle();
            try {
                // The short sleep gives the server and worker threads time to post their results
                // to the looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idle() {
        // Runs every task already due on the main looper, then returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The texts a view shows, depth first.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    public static List<String> texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is invisible or gone is skipped with all its children, so hidden texts never
        // appear.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews, including empty buttons and edit fields, add nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
