package club.dalsatro.app.fragments.tabs;

import android.os.Bundle;

public class FirstTabFragment extends OptionsTabFragment {

  /**
   * Use this factory method to create a new instance of
   * this fragment showing the non animated options.
   *
   * @return A new instance of fragment FirstTabFragment.
   */
  public static FirstTabFragment newInstance() {
    FirstTabFragment fragment = new FirstTabFragment();
    Bundle args = new Bundle();
    // The is_animated flag set to false makes OptionsTabFragment show the non-animated options.
    args.putBoolean("is_animated", false);
    fragment.setArguments(args);
    return fragment;
  }

}
