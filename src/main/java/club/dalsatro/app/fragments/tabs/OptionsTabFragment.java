/*
 * Hosts the screens of one tab in a child fragment manager, with the OptionsFragment at its root
 * and each navigateTo screen on the child back stack. The host must be HomeActivity. Its FAM is
 * hidden when a screen is pushed and shown again when back returns to the root. Back at the root
 * goes to the activity's own back handling.
 */
package club.dalsatro.app.fragments.tabs;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import club.dalsatro.app.R;
import club.dalsatro.app.activities.HomeActivity;
import club.dalsatro.app.fragments.OptionsFragment;

/**
 * Tabs 1 and 2: the options menu (is_animated picks which) with its own stack of screens. The FAM
 * shows only while the menu itself is on top.
 */
public class OptionsTabFragment extends Fragment {
    private static final String IS_ANIMATED = "is_animated";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On recreation the child manager has already restored its fragments, so the root is added
        // only on first creation.
        if (getChildFragmentManager().findFragmentById(R.id.tabContainer) == null) {
            // Without arguments the non-animated menu is used.
            boolean isAnimated = getArguments() != null && getArguments().getBoolean(IS_ANIMATED);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.tabContainer, OptionsFragment.newInstance(isAnimated))
                    .commit();
        }
    }

    public void navigateTo(Fragment fragment) {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.tabContainer, fragment)
                .addToBackStack(null)
                .commit();
        ((HomeActivity) getActivity()).hideFAM();
    }

    /**
     * One screen back in this tab; at the menu itself, back leaves the app's home.
     */
    public void navigateBack() {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            // The pop is immediate so the count below already reflects it; a queued pop would
            // leave the FAM check seeing the old count.
            fragmentManager.popBackStackImmediate();
            if (fragmentManager.getBackStackEntryCount() == 0) {
                ((HomeActivity) getActivity()).showFAM();
            }
        } else {
            ((HomeActivity) getActivity()).onSuperBackPressed();
        }
    }

    public void changeTab(int position) {
        ((HomeActivity) getActivity()).changeTab(position);
    }
}
