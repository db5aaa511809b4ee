/*
 * Connects the animated-item screen's views to its fragment and routes every button tap to one
 * handler. The constructor looks up each required view by id, stores the typed views in the
 * fragment's fields, and gives each button a debouncing click listener that forwards the tapped
 * view to target.onViewClicked. Each button view is also kept here, so that unbind can later
 * detach its listener. unbind must run once, after the constructor. It clears the fragment's
 * fields, the listeners and the kept views.
 */
package club.dalsatro.app.fragments.animated;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import club.dalsatro.app.R;
import club.dalsatro.app.widgets.IconTextButton;

import com.mklimek.frameviedoview.FrameVideoView;

/**
 * Holds the fragment until unbind. A null target marks the bindings as already cleared.
 */
public class AnimatedDalsatroFragment_ViewBinding implements Unbinder {
  private AnimatedDalsatroFragment target;

  /**
   * Each *View field keeps a button only so that unbind can remove its click listener. The
   * fragment fields are not used for this, because bSend has no fragment field.
   */
  private View ibFavouriteView;

  private View itbPlayView;

  private View itbEditAudioView;

  private View itbEditFaceView;

  private View itbDeleteView;

  private View bSendView;

  /**
   * Must run on the UI thread. Any missing id or wrong view type makes the Utils lookups throw,
   * with the quoted description naming the field or method involved.
   */
  @UiThread
  public AnimatedDalsatroFragment_ViewBinding(final AnimatedDalsatroFragment target, View source) {
    this.target = target;

    View view;
    // The same view object is both cast into the fragment field and given the listener, so the
    // field and the click source are one instance.
    view = Utils.findRequiredView(source, R.id.ibFavourite, "field 'ibFavourite' and method 'onViewClicked'");
    target.ibFavourite = Utils.castView(view, R.id.ibFavourite, "field 'ibFavourite'", ImageButton.class);
    ibFavouriteView = view;
    // ButterKnife's DebouncingOnClickListener lets only the first of several very quick taps
    // through, and passes the tapped view on so that the single onViewClicked can tell the buttons
    // apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.itbPlay, "field 'itbPlay' and method 'onViewClicked'");
    target.itbPlay = Utils.castView(view, R.id.itbPlay, "field 'itbPlay'", IconTextButton.class);
    itbPlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.itbEditAudio, "field 'itbEditAudio' and method 'onViewClicked'");
    target.itbEditAudio = Utils.castView(view, R.id.itbEditAudio, "field 'itbEditAudio'", IconTextButton.class);
    itbEditAudioView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.itbEditFace, "field 'itbEditFace' and method 'onViewClicked'");
    target.itbEditFace = Utils.castView(view, R.id.itbEditFace, "field 'itbEditFace'", IconTextButton.class);
    itbEditFaceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.itbDelete, "field 'itbDelete' and method 'onViewClicked'");
    target.itbDelete = Utils.castView(view, R.id.itbDelete, "field 'itbDelete'", IconTextButton.class);
    itbDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // vvVideo is only assigned to the fragment. It gets no listener, so no extra reference is kept
    // for unbind.
    target.vvVideo = Utils.findRequiredViewAsType(source, R.id.vvVideo, "field 'vvVideo'", FrameVideoView.class);
    // bSend is looked up only to attach the click handler. The fragment has no field for it, which
    // is why unbind does not null a bSend field on the target.
    view = Utils.findRequiredView(source, R.id.bSend, "method 'onViewClicked'");
    bSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Calling this twice throws, because the first call sets target to null. Fragment fields are
   * cleared before the listeners so that no view reference survives in the fragment.
   */
  @Override
  @CallSuper
  public void unbind() {
    AnimatedDalsatroFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ibFavourite = null;
    target.itbPlay = null;
    target.itbEditAudio = null;
    target.itbEditFace = null;
    target.itbDelete = null;
    target.vvVideo = null;

    // Removing each listener drops the anonymous class's hold on target. This lets the fragment be
    // collected even while the views remain alive.
    ibFavouriteView.setOnClickListener(null);
    ibFavouriteView = null;
    itbPlayView.setOnClickListener(null);
    itbPlayView = null;
    itbEditAudioView.setOnClickListener(null);
    itbEditAudioView = null;
    itbEditFaceView.setOnClickListener(null);
    itbEditFaceView = null;
    itbDeleteView.setOnClickListener(null);
    itbDeleteView = null;
    bSendView.setOnClickListener(null);
    bSendView = null;
  }
}
