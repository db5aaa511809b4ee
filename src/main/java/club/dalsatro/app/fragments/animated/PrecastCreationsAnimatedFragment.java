/*
 * Reuses the precast-creations list with a different category value and opens the animated detail
 * screen for a tapped item, instead of the parent's behaviour.
 */
package club.dalsatro.app.fragments.animated;

import android.os.Bundle;

import club.dalsatro.app.fragments.normal.PrecastCreationsNormalFragment;
import club.dalsatro.app.models.objects.Dalsatro;
import club.dalsatro.app.utils.Log;

public class PrecastCreationsAnimatedFragment extends PrecastCreationsNormalFragment {

    public static PrecastCreationsAnimatedFragment newInstance() {
        PrecastCreationsAnimatedFragment myFragment = new PrecastCreationsAnimatedFragment();
        // Takes the argument bundle from a freshly built parent fragment and changes only
        // CATEGORY, to 3. This fragment therefore inherits every other setting the parent factory
        // writes.
        Bundle bundle = PrecastCreationsNormalFragment.newInstance().getArguments();
        if (bundle != null) {
            bundle.putInt(CATEGORY, 3);
            myFragment.setArguments(bundle);
        } else {
            Log.e("Error in bundle");
        }
        return myFragment;
    }

    @Override
    public void onItemClicked(Dalsatro item) {
        // Overrides the base dialog behaviour and navigates straight to the animated detail
        // fragment for this item.
        parent.navigateTo(AnimatedDalsatroFragment.newInstance(item));
    }
}
