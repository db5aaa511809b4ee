/*
 * Sets up the app process at start: it opens the private "global" preferences, loads the stored
 * device id or creates and saves a random UUID, and loads the admin flag before starting Mint
 * crash reporting and AdMob. setAdmin saves the admin flag. Turning admin on can replace the
 * device id with a given one, and turning it off deletes the stored id so that a new UUID is made.
 */
package club.dalsatro.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.StrictMode;

import club.dalsatro.app.helpers.FavouritesHandler;
import club.dalsatro.app.helpers.MyDalsatroHandler;
import club.dalsatro.app.helpers.PinHandler;
import club.dalsatro.app.helpers.DalsatroUtils;
import club.dalsatro.app.utils.Log;

import com.google.android.gms.ads.MobileAds;
import com.splunk.mint.Mint;

import java.util.UUID;

public class dalsaTroApplication extends Application {
    @SuppressWarnings("WeakerAccess")
    public static final String AUTHORITY = BuildConfig.APPLICATION_ID + ".provider";
    private static final String GLOBAL_PREFS = "global";
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_IS_ADMIN = "isAdmin";
    private String deviceId;
    private SharedPreferences prefs;
    private Boolean isAdmin = false;

    @Override
    public void onCreate() {
        super.onCreate();

        prefs = getSharedPreferences(GLOBAL_PREFS, MODE_PRIVATE);

        // prefs must be assigned first, because both setters read it.
        setDeviceId();
        setAdminMode();

        Mint.initAndStartSession(dalsaTroApplication.this, getString(R.string.mint_api_key));
        MobileAds.initialize(this, getString(R.string.admob_app_id));
    }

    /**
     * Thread checks cover disk reads, writes and network access on the calling thread, and VM
     * checks use detectAll; all violations are only logged.
     */
    private void enableStrictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()
                .penaltyLog()
                .build());

        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .build());
    }

    private void printAllPreferences() {
        Log.d("Pins:");
        PinHandler.getInstance(this).printAll();

        Log.d("MyDalsatro:");
        MyDalsatroHandler.getInstance(this).printAll();

        Log.d("Favourites:");
        FavouritesHandler.getInstance(this).printAll();
    }

    private void setDeviceId() {
        if (prefs.contains(KEY_DEVICE_ID)) {
            deviceId = prefs.getString(KEY_DEVICE_ID, "");
        } else {
            // A first run, or a run after the id was removed, gets a new random UUID that is
            // written back with apply, so later starts reuse it.
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
    }

    private void setAdminMode() {
        if (prefs.contains(KEY_IS_ADMIN)) {
            isAdmin = prefs.getBoolean(KEY_IS_ADMIN, false);
        } else {
            // With no saved flag the app starts as non-admin.
            isAdmin = false;
        }
    }

    /**
     * Named apart from Context.getDeviceId(), which since API 34 gives the virtual device's int id.
     */
    public String getAppDeviceId() {
        return deviceId;
    }

    public Boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(Boolean isAdmin, String deviceId) {
        prefs.edit().putBoolean(KEY_IS_ADMIN, isAdmin).apply();
        this.isAdmin = isAdmin;

        if (isAdmin) {
            // A null or empty id leaves the current device id unchanged while admin is still
            // switched on.
            if (deviceId != null && deviceId.length() > 0) {
                prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply();
                this.deviceId = deviceId;
            }
            DalsatroUtils.showToast(this, getString(R.string.admin_mode_activated));
        } else {
            // The stored id is removed before setDeviceId runs, so setDeviceId always makes and
            // saves a fresh UUID, which drops any id set by admin mode.
            prefs.edit().remove(KEY_DEVICE_ID).apply();
            setDeviceId();
            DalsatroUtils.showToast(this, getString(R.string.admin_mode_deactivated));
        }
    }

    public void logOut() {
        // Logging out is just leaving admin mode, which also resets the device id.
        setAdmin(false, "");
    }
}
