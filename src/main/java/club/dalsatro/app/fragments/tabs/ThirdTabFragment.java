/*
 * A list tab filled from the stored favourites, with no infinite scrolling. Each item tap first
 * runs the superclass handling and then posts a FavouriteClickedEvent on the default EventBus. If
 * the fragment is registered with the bus, its subscriber method handles that event on the main
 * thread by reloading the favourites, so the list follows whatever the tap changed.
 */
package club.dalsatro.app.fragments.tabs;

import android.os.Bundle;

import club.dalsatro.app.R;
import club.dalsatro.app.events.FavouriteClickedEvent;
import club.dalsatro.app.fragments.base.BaseDalsatroFragment;
import club.dalsatro.app.helpers.FavouritesHandler;
import club.dalsatro.app.models.objects.Dalsatro;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThirdTabFragment extends BaseDalsatroFragment {


  public static ThirdTabFragment newInstance() {
    ThirdTabFragment fragment = new ThirdTabFragment();
    Bundle args = new Bundle();
    args.putInt("title", R.string.third_tab_title);
    args.putBoolean("infinity_scroll", false);
    fragment.setArguments(args);
    return fragment;
  }

  public ThirdTabFragment() {
    // Required empty public constructor
  }

  @Override
  protected void addDataToList() {
    // getList parses the stored JSON afresh on each call, so the adapter receives a new list
    // rather than one shared with the handler.
    adapter.setItems(FavouritesHandler.getInstance(getContext()).getList());
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onFavouriteClickedEvent(FavouriteClickedEvent event) {
    addDataToList();
  }

  @Override
  public void onItemClicked(Dalsatro item) {
    // The event is posted only after super returns, so the reload it triggers sees any change the
    // superclass made to the stored favourites.
    super.onItemClicked(item);
    // updated after the item is processed
    EventBus.getDefault().post(new FavouriteClickedEvent());
  }


}
