/*
 * Shows the preference screen built from R.xml.preferences as the whole content of the activity,
 * through the nested PreferenceFragment.
 */
package club.dalsatro.app.activities;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;

import club.dalsatro.app.R;

/**
 * The app's settings, kept in the default shared preferences: the auto-upload switch that both
 * create screens read.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after a recreation the fragment manager restores the fragment it
        // already holds, and a second replace would build the screen anew.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }
}
