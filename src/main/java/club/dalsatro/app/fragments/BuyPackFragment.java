/*
 * Shows a list of pack preview images taken from the image URIs passed to newInstance, with the
 * base fragment's infinity_scroll and are_items_clickable flags set to false. Each URI becomes a
 * Dalsatro that wraps only that image, and a click is just logged.
 */
package club.dalsatro.app.fragments;

import android.os.Bundle;

import club.dalsatro.app.fragments.base.BaseDalsatroFragment;
import club.dalsatro.app.models.objects.Dalsatro;
import club.dalsatro.app.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class BuyPackFragment extends BaseDalsatroFragment {

    public static BuyPackFragment newInstance(String[] images) {

        BuyPackFragment fragment = new BuyPackFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("infinity_scroll", false);
        bundle.putBoolean("are_items_clickable", false);
        // Kept in the arguments bundle so that it survives recreation; when it is null,
        // addDataToList sets an empty list.
        bundle.putStringArray("images", images);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected void addDataToList() {
        // Reads the arguments set in newInstance, so the fragment must be created through it or
        // getArguments() returns null here.
        String[] dalsatroPreviewImages = getArguments().getStringArray("images");

        List<Dalsatro> items = new ArrayList<>();
        if (dalsatroPreviewImages != null) {

            // Keeps the array order, with one item per URI and duplicates included.
            for (String uri : dalsatroPreviewImages) {
                items.add(new Dalsatro(uri));
            }
        }
        adapter.setItems(items);
    }

    @Override
    public void onItemClicked(Dalsatro item) {

        Log.d("Clicked element " + item.getImage());
    }
}
