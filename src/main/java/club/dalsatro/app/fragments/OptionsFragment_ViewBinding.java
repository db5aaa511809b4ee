/*
 * Connects an OptionsFragment to its inflated layout. The constructor looks up three views into
 * the fragment's fields and attaches debounced click listeners to four buttons, each calling its
 * matching handler, and keeps every button in a field. unbind reverses this by clearing the fields
 * and listeners, and it may run only once per binding.
 */
package club.dalsatro.app.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import club.dalsatro.app.R;

public class OptionsFragment_ViewBinding implements Unbinder {
  private OptionsFragment target;

  /**
   * view2131296293 through view2131296291 hold the bOwnCreations, bPrecastCreations, bCreateNewOne
   * and bChangeTab buttons, in that order, so that unbind can detach their listeners.
   */
  private View view2131296293;

  private View view2131296294;

  private View view2131296292;

  private View view2131296291;

  @UiThread
  public OptionsFragment_ViewBinding(final OptionsFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // text names the field in that error.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.ivChangeTab = Utils.findRequiredViewAsType(source, R.id.ivChangeTab, "field 'ivChangeTab'", ImageView.class);
    target.tvChangeTab = Utils.findRequiredViewAsType(source, R.id.tvChangeTab, "field 'tvChangeTab'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bOwnCreations, "method 'clickedOwnCreation'");
    view2131296293 = view;
    // DebouncingOnClickListener ignores rapid repeated clicks, so a quick double tap calls the
    // handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickedOwnCreation();
      }
    });
    view = Utils.findRequiredView(source, R.id.bPrecastCreations, "method 'clickedPrecastCreations'");
    view2131296294 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickedPrecastCreations();
      }
    });
    view = Utils.findRequiredView(source, R.id.bCreateNewOne, "method 'clickedCreateNewOne'");
    view2131296292 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickedCreateNewOne();
      }
    });
    view = Utils.findRequiredView(source, R.id.bChangeTab, "method 'clickedChangeTab'");
    view2131296291 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickedChangeTab();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OptionsFragment target = this.target;
    // A second unbind throws, since the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.ivChangeTab = null;
    target.tvChangeTab = null;

    view2131296293.setOnClickListener(null);
    view2131296293 = null;
    view2131296294.setOnClickListener(null);
    view2131296294 = null;
    view2131296292.setOnClickListener(null);
    view2131296292 = null;
    view2131296291.setOnClickListener(null);
    view2131296291 = null;
  }
}
