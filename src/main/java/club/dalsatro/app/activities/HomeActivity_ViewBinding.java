/*
 * Connects HomeActivity's annotated fields and click handlers to the views of its layout. The
 * constructor looks up each view by id under a root view, casts it and assigns it to the
 * activity's field. It gives the four clickable views debouncing listeners that call the
 * activity's click methods, and keeps those views so that unbind can detach the listeners and null
 * out every field.
 */
package club.dalsatro.app.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import club.dalsatro.app.R;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdView;

public class HomeActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a second unbind sees null and throws.
   */
  private HomeActivity target;

  private View viewQr;
  private View viewSettings;
  private View viewLogout;
  private View viewDimmer;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target) {
    // Uses the window's decor view as the root, so it only works after setContentView has created
    // the layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeActivity_ViewBinding(final HomeActivity target, View source) {
    this.target = target;

    View view;
    target.fam = Utils.findRequiredViewAsType(source, R.id.fam, "field 'fam'", FloatingActionMenu.class);
    // Required lookups throw if the id is missing, and the message names both the field and the
    // click method that depend on it.
    view = Utils.findRequiredView(source, R.id.fab_qr, "field 'fab_qr' and method 'clickedQr'");
    target.fab_qr = Utils.castView(view, R.id.fab_qr, "field 'fab_qr'", FloatingActionButton.class);
    viewQr = view;
    // DebouncingOnClickListener ignores extra clicks that come right after one already handled, so
    // fast repeated taps call clickedQr once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickedQr();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_settings, "field 'fab_settings' and method 'clickedSettings'");
    target.fab_settings = Utils.castView(view, R.id.fab_settings, "field 'fab_settings'", FloatingActionButton.class);
    viewSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickedSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_logout, "field 'fab_logout' and method 'clickedLogout'");
    target.fab_logout = Utils.castView(view, R.id.fab_logout, "field 'fab_logout'", FloatingActionButton.class);
    viewLogout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickedLogout();
      }
    });
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.dimmer_view, "field 'dimmer_view' and method 'dimmerViewClicked'");
    // Stored as a plain View without a cast, because the dimmer field is declared as View.
    target.dimmer_view = view;
    viewDimmer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dimmerViewClicked();
      }
    });
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeActivity target = this.target;
    // Unbinding twice is an error rather than a silent no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fam = null;
    target.fab_qr = null;
    target.fab_settings = null;
    target.fab_logout = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.dimmer_view = null;
    target.adView = null;

    // The listeners hold the target activity, so removing them lets go of the activity along with
    // the field clears.
    viewQr.setOnClickListener(null);
    viewQr = null;
    viewSettings.setOnClickListener(null);
    viewSettings = null;
    viewLogout.setOnClickListener(null);
    viewLogout = null;
    viewDimmer.setOnClickListener(null);
    viewDimmer = null;
  }
}
