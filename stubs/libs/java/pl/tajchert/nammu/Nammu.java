/*
 * Nammu's own init keeps the context for its later work, but init here ignores its argument;
 * permission checks use the activity passed to askForPermission instead.
 */
package pl.tajchert.nammu;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

/**
 * Stand-in for the Nammu permission helper. askForPermission asks through
 * ActivityCompat.requestPermissions with a request code of its own (FIRST_REQUEST_CODE, then
 * counting up; always below 65536 as FragmentActivity demands) and keeps the callback under that
 * code. The activity must pass its onRequestPermissionsResult on to
 * {@link #onRequestPermissionsResult}, which then calls the callback once and forgets it.
 */
public final class Nammu {

    /** Request code of the first ask; each further ask uses the next number. */
    public static final int FIRST_REQUEST_CODE = 7000;
    private static final int LAST_REQUEST_CODE = 0xFFFF;

    private static final SparseArray<PermissionCallback> callbacks =
            new SparseArray<PermissionCallback>();
    private static int nextRequestCode = FIRST_REQUEST_CODE;

    private Nammu() {
    }

    /** Nothing to set up; kept because the app calls it. */
    public static void init(Context context) {
    }

    /**
     * Calls callback.permissionGranted() at once when the permission is already granted;
     * otherwise asks for it and calls the callback from onRequestPermissionsResult.
     */
    public static void askForPermission(Activity activity, String permission,
            PermissionCallback callback) {
        if (ContextCompat.checkSelfPermission(activity, permission)
                == PackageManager.PERMISSION_GRANTED) {
            callback.permissionGranted();
            return;
        }
        int requestCode;
        synchronized (callbacks) {
            requestCode = nextRequestCode;
            nextRequestCode = requestCode == LAST_REQUEST_CODE ? FIRST_REQUEST_CODE : requestCode + 1;
            callbacks.put(requestCode, callback);
        }
        ActivityCompat.requestPermissions(activity, new String[] {permission}, requestCode);
    }

    /**
     * Calls the callback kept for requestCode: permissionGranted when every result is
     * PERMISSION_GRANTED, else permissionRefused (also for an empty, i.e. cancelled, result).
     * Unknown request codes are ignored.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        PermissionCallback callback;
        synchronized (callbacks) {
            callback = callbacks.get(requestCode);
            callbacks.remove(requestCode);
        }
        if (callback == null) {
            return;
        }
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        if (granted) {
            callback.permissionGranted();
        } else {
            callback.permissionRefused();
        }
    }
}
