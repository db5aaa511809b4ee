/*
 * Shows the precast-creations selection screen by inflating the activity layout and placing a new
 * SelectPreCastCreationsNormalFragment into its container view.
 */
package club.dalsatro.app.activities.normal;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import club.dalsatro.app.R;
import club.dalsatro.app.activities.base.BaseActivity;
import club.dalsatro.app.fragments.normal.SelectPreCastCreationsNormalFragment;

public class SelectPrecastCreationsNormalActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_precast_creations_normal);

        // This runs on every onCreate, including re-creation after a configuration change. Because
        // of that, the transaction uses replace, which swaps out any fragment already restored
        // into the container instead of stacking a second one.
        openFragment();
    }

    private void openFragment() {
        SelectPreCastCreationsNormalFragment fragment = SelectPreCastCreationsNormalFragment.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // The tag lets the fragment be found later through findFragmentByTag.
        fragmentTransaction.replace(R.id.container, fragment, "SelectPreCastCreationsNormalFragment");
        fragmentTransaction.commit();
    }

}
