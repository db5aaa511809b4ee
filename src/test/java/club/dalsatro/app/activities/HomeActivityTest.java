/*
 * Drives HomeActivity under Robolectric through its tabs, floating action menu, deep links, QR
 * scan results, settings and logout. It checks what each step leaves in the UI, in the favourites
 * and parts stores, and in the app's admin state. Helpers build a fully set-up activity, click a
 * view and then advance the main looper, and open the menu through its toggle button. The scan
 * helper feeds a result back as if the capture activity had returned. Assertions that depend on
 * later work poll with waitUntil instead of checking once.
 */
package club.dalsatro.app.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import club.dalsatro.app.AppTestCase;
import club.dalsatro.app.R;
import club.dalsatro.app.activities.normal.CreateNormalDalsatroActivity;
import club.dalsatro.app.helpers.FavouritesHandler;
import club.dalsatro.app.helpers.PartsHandler;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.journeyapps.barcodescanner.CaptureActivity;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeActivityTest extends AppTestCase {

    /**
     * Wraps a URI in an ACTION_VIEW intent, the form in which a deep link reaches the activity,
     * either at launch or through newIntent.
     */
    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    private static HomeActivity home() {
        // setup() runs create, start, post-create, resume and visible, so the returned activity is
        // laid out and its views can be found and clicked.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Clicks a view as a user would, then lets the menu's animations and posted work run. */
    private static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /**
     * performClick must report a handled click, so a view without a listener fails here rather
     * than later. The one-second idle then runs delayed messages such as the menu's open and close
     * animations.
     */
    private static void click(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The menu's own toggle is the FloatingActionButton child with no id, unlike the action
     * buttons such as fab_qr. Clicking it opens the menu, and the final assertion catches a click
     * that left it closed.
     */
    private static FloatingActionMenu openMenu(HomeActivity home) {
        FloatingActionMenu fam = home.findViewById(R.id.fam);
        for (int i = 0; i < fam.getChildCount(); i++) {
            View child = fam.getChildAt(i);
            if (child instanceof FloatingActionButton && child.getId() == View.NO_ID) {
                click(child);
            }
        }
        assertTrue(fam.isOpened());
        return fam;
    }

    /**
     * Only the newest toast is compared, so when the same text is expected twice in a row, the
     * caller must reset toasts first or the old one satisfies the wait at once.
     */
    private static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void homeShowsTabsMenuAndBanner() {
        HomeActivity home = home();
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
        // The tab icons may not be set yet when setup returns, so this waits until the ivIcon of
        // each of the four tabs' custom views has a drawable.
        waitUntil(() -> {
            for (int i = 0; i < 4; i++) {
                if (((ImageView) tabs.getTabAt(i).getCustomView().findViewById(R.id.ivIcon)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
        assertEquals(View.VISIBLE, home.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.fab_logout).getVisibility());
        View dimmer = home.findViewById(R.id.dimmer_view);
        assertEquals(View.GONE, dimmer.getVisibility());

        // Opening the menu shows the dimmer fully opaque. Tapping the dimmer must close the menu
        // and hide it again, and no dialog may have appeared since launch.
        FloatingActionMenu fam = openMenu(home);
        assertEquals(View.VISIBLE, dimmer.getVisibility());
        assertEquals(1f, dimmer.getAlpha(), 0f);
        click(dimmer);
        assertFalse(fam.isOpened());
        assertEquals(View.GONE, dimmer.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void offlineHomeShowsAlert() {
        // A null active network makes the device look offline before the activity is created, so
        // startup shows the offline alert.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home();
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains(app.getString(R.string.error_internet_offline)));
    }

    /**
     * Confirms that a CaptureActivity was started for a result, then delivers RESULT_OK with the
     * given text under the SCAN_RESULT extra.
     */
    private static void scan(HomeActivity home, String contents) {
        openMenu(home);
        click(home, R.id.fab_qr);
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
    }

    @Test
    public void linksAndQrCodesCarryTheirExactIds() {
        ActivityController<HomeActivity> controller =
                Robolectric.buildActivity(HomeActivity.class, link("dalsatro://id/1")).setup();
        HomeActivity home = controller.get();
        // The id link saves the entry with id "1" as a favourite, and the pager then moves to page
        // index 2.
        waitUntil(() -> !FavouritesHandler.getInstance(app).getList().isEmpty());
        assertEquals("1", FavouritesHandler.getInstance(app).getList().get(0).getId());
        waitUntil(() -> ((ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem() == 2);

        // A deviceid link sent to the running activity switches the app to admin mode, taking the
        // device id from the path.
        controller.newIntent(link("dalsatro://deviceid/device-42"));
        assertTrue(app.isAdmin());
        assertEquals("device-42", app.getAppDeviceId());

        // Redeeming part 122 for admin-device-1 must store the part, which shows up as
        // "part_id":122 in the saved parts text.
        scan(home, "dalsatro://redeempart/admin-device-1/122");
        waitForToast(app.getString(R.string.redeem_success));
        assertTrue(new PartsHandler(app).getParts().contains("\"part_id\":122"));
    }

    @Test
    public void badCodesGiveErrors() {
        HomeActivity home = home();
        scan(home, "dalsatro://redeempart/nobody/122");
        waitForToast(app.getString(R.string.error_could_not_load_dalsatro_part));
        scan(home, "dalsatro://id/999");
        waitForToast(app.getString(R.string.error_dalsatro_id_not_found));
        // Each code here is rejected as invalid: a redeempart link without its device segment, a
        // non-dalsatro URL, and an id link with an empty id. The reset stops the previous pass's
        // identical toast from satisfying the wait.
        for (String code : new String[] {"dalsatro://redeempart/122", "https://example.com/", "dalsatro://id/"}) {
            ShadowToast.reset();
            scan(home, code);
            waitForToast(app.getString(R.string.error_invalid_data_qrcode));
        }
        // None of the failed codes may leave parts, favourites or admin mode behind.
        assertNull(new PartsHandler(app).getParts());
        assertTrue(FavouritesHandler.getInstance(app).getList().isEmpty());
        assertFalse(app.isAdmin());
    }

    @Test
    public void settingsSwitchIsWhatTheCreateScreenShows() {
        HomeActivity home = home();
        openMenu(home);
        click(home, R.id.fab_settings);
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The settings screen is built from the intent the home screen fired. Its first row is
        // clicked only after idling, so the row exists.
        ListView list = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get()
                .findViewById(android.R.id.list);
        idle();
        assertTrue(list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0)));

        // With storage permission granted, the create screen's auto-upload box must show the
        // flipped setting, the opposite of default_value_autoupload.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CheckBox autoUpload = Robolectric.buildActivity(CreateNormalDalsatroActivity.class).setup().get()
                .findViewById(R.id.cbAutoUpload);
        assertEquals(!app.getResources().getBoolean(R.bool.default_value_autoupload), autoUpload.isChecked());
    }

    @Test
    public void logoutLeavesAdminModeWithAFreshDeviceId() {
        // Admin mode is set before launch, so the opened menu shows the logout button.
        app.setAdmin(true, "admin-device-1");
        HomeActivity home = home();
        assertEquals(View.VISIBLE, openMenu(home).findViewById(R.id.fab_logout).getVisibility());
        click(home, R.id.fab_logout);
        assertFalse(app.isAdmin());
        String id = app.getAppDeviceId();
        // Logout must create a new, non-empty device id that differs from the admin one, and it
        // must store that id under deviceId in the global preferences.
        assertFalse(id.isEmpty() || id.equals("admin-device-1"));
        assertEquals(id, app.getSharedPreferences("global", 0).getString("deviceId", null));
        assertEquals(View.GONE, openMenu(home).findViewById(R.id.fab_logout).getVisibility());
    }
}
