/*
 * Lists the user's own creations from the local MyDalsatroHandler store. newInstance packs the
 * list settings into arguments: category 2, infinite scrolling, the own-creations title, clickable
 * items and filtering by device id. addDataToList then fills the adapter from the local store for
 * the current category.
 */
package club.dalsatro.app.fragments.normal;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import club.dalsatro.app.R;
import club.dalsatro.app.fragments.base.BaseDalsatroFragment;
import club.dalsatro.app.fragments.tabs.OptionsTabFragment;
import club.dalsatro.app.helpers.MyDalsatroHandler;

/**
 * Lists the user's own creations from the local MyDalsatroHandler store, shown as clickable items.
 */
public class OwnCreationsNormalFragment extends BaseDalsatroFragment {

    public static OwnCreationsNormalFragment newInstance() {
        OwnCreationsNormalFragment fragment = new OwnCreationsNormalFragment();
        Bundle args = new Bundle();
        args.putInt("category", 2);
        args.putBoolean("infinity_scroll", true);
        args.putInt("title", R.string.own_creations);
        args.putBoolean("are_items_clickable", true);
        args.putBoolean("should_filter_by_device_id", true);
        fragment.setArguments(args);
        return fragment;
    }

    protected OptionsTabFragment parent;

    @Override
    protected void addDataToList() {
        // Reads from the on-device store, not the server, using the inherited category field.
        adapter.setItems(MyDalsatroHandler.getInstance(getContext()).getListCategory(category));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment must be nested in an OptionsTabFragment, or this cast throws
        // ClassCastException.
        this.parent = (OptionsTabFragment) getParentFragment();
    }

}
