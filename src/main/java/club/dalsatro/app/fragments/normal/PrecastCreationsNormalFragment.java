/*
 * Builds the precast-creations list screen. Its arguments ask for category 1, infinite scrolling,
 * three columns and in-app purchases. addDataToList starts the adapter with an empty list, and the
 * subclass below reuses these arguments.
 */
package club.dalsatro.app.fragments.normal;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import club.dalsatro.app.R;
import club.dalsatro.app.fragments.base.BaseDalsatroFragment;
import club.dalsatro.app.fragments.tabs.OptionsTabFragment;

import java.util.ArrayList;

public class PrecastCreationsNormalFragment extends BaseDalsatroFragment {

    public static PrecastCreationsNormalFragment newInstance() {
        PrecastCreationsNormalFragment fragment = new PrecastCreationsNormalFragment();
        Bundle args = new Bundle();
        args.putInt("category", 1);
        args.putBoolean("infinity_scroll", true);
        args.putInt("title", R.string.precast_creations);
        // The key is spelled "collumns_row", and any code that reads it must use the same
        // spelling.
        args.putInt("collumns_row", 3);
        args.putBoolean("has_in_app_purchases", true);
        fragment.setArguments(args);
        return fragment;
    }

    protected OptionsTabFragment parent;

    @Override
    protected void addDataToList() {
        // Sets an empty list, so this method adds no items of its own.
        adapter.setItems(new ArrayList<>());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The parent must be an OptionsTabFragment, or this cast throws.
        this.parent = (OptionsTabFragment) getParentFragment();
    }
}
