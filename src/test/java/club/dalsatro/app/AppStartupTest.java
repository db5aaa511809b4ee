/*
 * Checks that the device id survives restarts in the "global" preferences, and how admin mode
 * overrides it. restart builds a second application on the first one's base context, so both read
 * and write the same preference file.
 */
package club.dalsatro.app;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class AppStartupTest extends AppTestCase {

    /** The application started anew on the same stored preferences. */
    private dalsaTroApplication restart() {
        dalsaTroApplication restarted = new dalsaTroApplication();
        // attachBaseContext is protected, hence the reflective call; it must come before onCreate
        // so that the new instance has a context.
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, restarted, "attachBaseContext",
                ClassParameter.from(Context.class, app.getBaseContext()));
        restarted.onCreate();
        return restarted;
    }

    private String storedId() {
        return app.getSharedPreferences("global", Context.MODE_PRIVATE).getString("deviceId", null);
    }

    @Test
    public void deviceIdIsMadeOnceAndKept() {
        String id = app.getAppDeviceId();
        assertFalse(id.isEmpty());
        assertEquals(id, storedId());
        assertFalse(app.isAdmin());
        assertEquals(id, restart().getAppDeviceId());
    }

    @Test
    public void adminModeRules() {
        String id = app.getAppDeviceId();
        // An empty admin id keeps the current id; only the admin flag changes and is stored.
        app.setAdmin(true, "");
        assertEquals(id, app.getAppDeviceId());
        dalsaTroApplication restarted = restart();
        assertTrue(restarted.isAdmin());
        assertEquals(id, restarted.getAppDeviceId());

        app.setAdmin(true, "admin-device-1");
        assertEquals("admin-device-1", restart().getAppDeviceId());

        // Leaving admin mode ignores the given id and makes a new one, distinct from every earlier
        // id.
        app.setAdmin(false, "ignored");
        String fresh = app.getAppDeviceId();
        assertFalse(fresh.isEmpty() || fresh.equals(id) || fresh.equals("admin-device-1") || fresh.equals("ignored"));
        restarted = restart();
        assertFalse(restarted.isAdmin());
        assertEquals(fresh, restarted.getAppDeviceId());
    }
}
