/*
 * Launches SplashActivity through the package's launcher intent and follows what it does with the
 * version the server reports. With the server's default version, or with the server stopped, a
 * timer opens HomeActivity after at least half a second. A newer version brings up an update
 * dialog that holds back the move home until the user chooses. Declining goes home; accepting
 * shows a progress dialog, and when the archive's signatures match the installed app, it hands
 * update.apk to the installer as a content URI.
 */
package club.dalsatro.app.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.support.v7.app.AlertDialog;
import club.dalsatro.app.AppTestCase;
import java.io.File;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SplashActivityTest extends AppTestCase {

    private SplashActivity splash() {
        // Resolving the launcher intent also shows that SplashActivity is the app's launch
        // activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    private void assertGoesHome(SplashActivity splash) {
        // The timer's thread starts home, then finishes the splash.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null && splash.isFinishing());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void currentOrUnknownVersionGoesHomeAfterHalfASecond() {
        long start = System.currentTimeMillis();
        SplashActivity splash = splash();
        assertGoesHome(splash);
        // Wall-clock time measured from before creation must reach 500 ms, and no dialog may
        // appear on this path.
        assertTrue(System.currentTimeMillis() - start >= 500);
        assertNull(ShadowDialog.getLatestDialog());

        // With the server down, the version is unknown, and the splash must still lead home.
        server.stop();
        assertGoesHome(splash());
    }

    private AlertDialog updateDialog(SplashActivity splash) {
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(List.of("Update available", "A new version is available: from 20 to 21.", "Later", "Update"),
                texts(dialog));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        return dialog;
    }

    @Test
    public void newerVersionOffersUpdate() {
        server.setVersion("21");
        SplashActivity splash = splash();
        updateDialog(splash).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertGoesHome(splash);
        // The reset makes the second run's wait find its own update dialog, not the one left from
        // the first run.
        ShadowDialog.reset();
        splash = splash();
        updateDialog(splash).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertGoesHome(splash);
        // Without a matching archive, accepting ends with the progress dialog closed, no
        // update.apk left in the cache, and home started.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && !progress.isShowing());
        assertFalse(new File(app.getCacheDir(), "update.apk").exists());
    }

    @Test
    public void matchingUpdateGoesToTheInstallerAsAReadableContentUri() throws Exception {
        server.setVersion("21");
        PackageInfo same = new PackageInfo();
        same.packageName = app.getPackageName();
        same.signatures = new Signature[] {new Signature("0102")};
        // Giving the installed package and the update.apk archive the same signatures makes the
        // downloaded file count as a matching update.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(same.packageName).signatures = same.signatures;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(new File(app.getCacheDir(), "update.apk").getPath(), same);
        SplashActivity splash = splash();
        updateDialog(splash).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent install = shadowOf(splash).getNextStartedActivity();
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Opening the URI through the content resolver shows that it is actually served, not just
        // well-formed.
        app.getContentResolver().openInputStream(install.getData()).close();
    }
}
