package club.dalsatro.app.fragments.tabs;

import android.os.Bundle;

public class SecondTabFragment extends OptionsTabFragment {

  /**
   * Use this factory method to create a new instance of
   * this fragment showing the animated options.
   *
   * @return A new instance of fragment SecondTabFragment.
   */
  public static SecondTabFragment newInstance() {
    SecondTabFragment fragment = new SecondTabFragment();
    Bundle args = new Bundle();
    // These arguments match FirstTabFragment except that is_animated is true, so the animated
    // options are shown.
    args.putBoolean("is_animated", true);
    fragment.setArguments(args);
    return fragment;
  }

}
