/*
 * Connects DalsatroDialogFragment to its inflated layout. The constructor looks up each required
 * view by id, stores it in the fragment's fields and attaches debounced click listeners that call
 * the fragment's handler methods. The click-target views are also kept in this object so unbind
 * can detach their listeners. unbind clears the fragment fields as well, and fails if it is called
 * twice.
 */
package club.dalsatro.app.fragments.normal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import club.dalsatro.app.R;

import com.mklimek.frameviedoview.FrameVideoView;

/**
 * The view2131… fields hold the views that received click listeners, so unbind can remove each
 * one.
 */
public class DalsatroDialogFragment_ViewBinding implements Unbinder {
  private DalsatroDialogFragment target;

  private View view2131296374;

  private View view2131296377;

  private View view2131296373;

  private View view2131296375;

  private View view2131296296;

  @UiThread
  public DalsatroDialogFragment_ViewBinding(final DalsatroDialogFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks the id, and the description string names the
    // field and method for that error message.
    view = Utils.findRequiredView(source, R.id.ibClose, "field 'ibClose' and method 'clickedClose'");
    target.ibClose = Utils.castView(view, R.id.ibClose, "field 'ibClose'", ImageButton.class);
    view2131296373 = view;
    // DebouncingOnClickListener drops extra clicks that arrive in the same frame, so a double tap
    // fires a handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickedClose();
      }
    });
    view = Utils.findRequiredView(source, R.id.ibDelete, "field 'ibDelete' and method 'clickedDelete'");
    target.ibDelete = Utils.castView(view, R.id.ibDelete, "field 'ibDelete'", ImageButton.class);
    view2131296374 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickedDelete();
      }
    });
    view = Utils.findRequiredView(source, R.id.ibFavourite, "field 'ibFavourite' and method 'clickedFavourite'");
    target.ibFavourite = Utils.castView(view, R.id.ibFavourite, "field 'ibFavourite'", ImageButton.class);
    view2131296375 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickedFavourite();
      }
    });
    // The video view is only stored; it gets no click listener, so it has no view2131… field.
    target.vvVideo = Utils.findRequiredViewAsType(source, R.id.vvVideo, "field 'vvVideo'", FrameVideoView.class);
    view = Utils.findRequiredView(source, R.id.ibReplay, "field 'ibReplay' and method 'clickedReplay'");
    target.ibReplay = Utils.castView(view, R.id.ibReplay, "field 'ibReplay'", ImageButton.class);
    view2131296377 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickedReplay();
      }
    });
    // bSend has a click handler but no fragment field, so only its listener is kept.
    view = Utils.findRequiredView(source, R.id.bSend, "method 'clickedSend'");
    view2131296296 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickedSend();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DalsatroDialogFragment target = this.target;
    // Clearing target first makes a second call fail here instead of touching views that are
    // already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ibClose = null;
    target.ibDelete = null;
    target.ibFavourite = null;
    target.vvVideo = null;
    target.ibReplay = null;

    // Listeners are removed so the detached views no longer reference the fragment.
    view2131296373.setOnClickListener(null);
    view2131296373 = null;
    view2131296374.setOnClickListener(null);
    view2131296374 = null;
    view2131296375.setOnClickListener(null);
    view2131296375 = null;
    view2131296377.setOnClickListener(null);
    view2131296377 = null;
    view2131296296.setOnClickListener(null);
    view2131296296 = null;
  }
}
