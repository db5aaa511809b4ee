/*
 * A list tab whose arguments set category 5, a title string resource and infinite scrolling. Its
 * list fill always hands the adapter an empty list, and tapping an item opens a dialog fragment
 * for that item through the hosting activity's fragment manager.
 */
package club.dalsatro.app.fragments.tabs;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import club.dalsatro.app.R;
import club.dalsatro.app.fragments.base.BaseDalsatroFragment;
import club.dalsatro.app.fragments.normal.DalsatroDialogFragment;
import club.dalsatro.app.models.objects.Dalsatro;

import java.util.ArrayList;

public class FourthTabFragment extends BaseDalsatroFragment {

  public static FourthTabFragment newInstance() {
    FourthTabFragment fragment = new FourthTabFragment();
    Bundle args = new Bundle();
    args.putInt("category", 5);
    // The title is stored as a string resource id, an int, not as text.
    args.putInt("title", R.string.fourth_tab_title);
    args.putBoolean("infinity_scroll", true);
    fragment.setArguments(args);
    return fragment;
  }

  private static final String TAG = "FourthTabFragment";

  public FourthTabFragment() {
    // Required empty public constructor
  }

  @Override
  protected void addDataToList() {
    // A fresh empty list is set on every call, so this tab shows no items from this method
    // whatever the category argument holds.
    adapter.setItems(new ArrayList<Dalsatro>());
  }


  @Override
  public void onItemClicked(Dalsatro item) {
    // getActivity() returns null once the fragment is detached. The resulting exception, like any
    // other thrown by show, is only printed, so the tap is dropped.
    try {
      FragmentManager fm = getActivity().getSupportFragmentManager();
      DalsatroDialogFragment dalsatroDialogFragment = DalsatroDialogFragment.newInstance(item, true);
      dalsatroDialogFragment.show(fm, TAG);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
