/*
 * Reuses the own-creations list with a different category value and opens the animated detail
 * screen when an item is tapped, instead of the parent's behaviour.
 */
package club.dalsatro.app.fragments.animated;

import android.os.Bundle;

import club.dalsatro.app.fragments.normal.OwnCreationsNormalFragment;
import club.dalsatro.app.models.objects.Dalsatro;
import club.dalsatro.app.utils.Log;

public class OwnCreationsAnimatedFragment extends OwnCreationsNormalFragment {

    public static OwnCreationsAnimatedFragment newInstance() {
        OwnCreationsAnimatedFragment myFragment = new OwnCreationsAnimatedFragment();
        // Builds a throwaway parent fragment only to copy its argument bundle, then overrides
        // CATEGORY with 4. All other list settings keep the parent's values.
        Bundle bundle = OwnCreationsNormalFragment.newInstance().getArguments();
        if (bundle != null) {
            bundle.putInt(CATEGORY, 4);
            myFragment.setArguments(bundle);
        } else {
            Log.e("Error in bundle");
        }
        return myFragment;
    }

    @Override
    public void onItemClicked(Dalsatro item) {
        // Pushes an AnimatedDalsatroFragment for the tapped item through the parent navigator,
        // replacing the base class's dialog.
        parent.navigateTo(AnimatedDalsatroFragment.newInstance(item));
    }
}
