/*
 * Starts the app as a launcher would and follows it screen by screen until HomeActivity appears.
 * The loop builds each activity that was started, lets the main looper and the server's threads
 * run, then takes the next started activity from Robolectric's queue; between screens it keeps
 * idling, so starts that come after a delay are still caught. Each screen is written to standard
 * output and, with native graphics, saved as a PNG.
 */
package club.dalsatro.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;

import club.dalsatro.app.activities.HomeActivity;
import club.dalsatro.app.retrofit.ApiClient;
import club.dalsatro.server.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): the stand-in server on a free port of this machine, the manifest's
 * MAIN/LAUNCHER intent, and the main looper run until the home screen shows. Each screen reached
 * is printed with its texts, and drawn to target/screens/ where native graphics load.
 */
@RunWith(StartApp.Runner.class)
public class StartApp {

    /**
     * Native graphics (real pixels) where their library exists: Linux x86_64.
     */
    public static class Runner extends RobolectricTestRunner {
        static {
            // The static initializer runs when the runner class loads, before any test is set up,
            // so the graphics mode applies to the whole run.
            String arch = System.getProperty("os.arch");
            if (System.getProperty("os.name").startsWith("Linux") && ("amd64".equals(arch) || "x86_64".equals(arch))) {
                System.setProperty("robolectric.graphicsMode", "NATIVE");
            }
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    /**
     * Numbers the screens in order; the number also prefixes each picture's file name.
     */
    private int screens = 0;

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(0);
        ApiClient.setBaseUrl(server.getBaseUrl());
        try {
            Context context = RuntimeEnvironment.getApplication();
            // The manifest's launcher activity, or null if the package declares none.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity activity = null;
            long end = System.currentTimeMillis() + 30_000;
            // Stops at HomeActivity or after 30 seconds; the check after the loop turns a timeout
            // into a failure.
            while (!(activity instanceof HomeActivity) && System.currentTimeMillis() < end) {
                if (intent != null) {
                    // setup takes the activity through create, start, resume and visible, so its
                    // views are laid out for the texts and the picture.
                    activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                            .asSubclass(Activity.class), intent).setup().get();
                    settle();
                    show(activity);
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
                // Null when no activity has been started since the last call, so the loop just
                // idles again.
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (!(activity instanceof HomeActivity)) {
                throw new AssertionError("The home screen did not show");
            }
        } finally {
            // The server is stopped even when the run fails or times out.
            server.stop();
        }
    }

    /**
     * Lets the server's first answers arrive.
     */
    private static void settle() throws InterruptedException {
        // Fifty rounds of 20 ms, about one second plus the looper's own work.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void show(Activity activity) throws Exception {
        screens++;
        System.out.println("== Screen " + screens + ": " + activity.getClass().getSimpleName());
        System.out.println("   texts: " + AppTestCase.texts(activity.getWindow().getDecorView()));
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        if (tabs != null) {
            System.out.println("   tabs: " + tabs.getTabCount());
        }
        // The latest dialog of the whole run can belong to an earlier screen, so only one still
        // showing is printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   dialog: " + AppTestCase.texts(dialog));
        }
        // Pictures are drawn only when Runner has switched to native graphics; otherwise screens
        // are printed but not drawn.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The screens.dir system property overrides the folder; names look like
            // 3-HomeActivity.png.
            File file = new File(System.getProperty("screens.dir", "target/screens"),
                    screens + "-" + activity.getClass().getSimpleName() + ".png");
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   picture: " + file);
        }
    }
}
