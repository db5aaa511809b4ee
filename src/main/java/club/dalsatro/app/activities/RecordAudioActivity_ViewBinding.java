/*
 * Binds RecordAudioActivity's three IconTextButton fields and its seek bar to views found under a
 * source view, and forwards taps on the buttons to clickedRecord, clickedPlay and clickedSelect
 * through debouncing listeners. The one-argument constructor uses the window's decor view as the
 * source. Each clickable view is also kept here so that unbind can detach its listener after the
 * target's fields are cleared.
 */
package club.dalsatro.app.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import club.dalsatro.app.R;
import club.dalsatro.app.widgets.IconTextButton;

public class RecordAudioActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value marks the bindings as already cleared.
   */
  private RecordAudioActivity target;

  private View view7f090086;

  private View view7f090084;

  private View view7f090087;

  @UiThread
  public RecordAudioActivity_ViewBinding(RecordAudioActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RecordAudioActivity_ViewBinding(final RecordAudioActivity target, View source) {
    this.target = target;

    View view;
    // The description string names both the field and the click method, so a missing id reports
    // what depended on it.
    view = Utils.findRequiredView(source, R.id.itbRecordAudio, "field 'itbRecordAudio' and method 'clickedRecord'");
    target.itbRecordAudio = Utils.castView(view, R.id.itbRecordAudio, "field 'itbRecordAudio'", IconTextButton.class);
    // Kept apart from the target's field because unbind nulls that field before it removes this
    // listener.
    view7f090086 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickedRecord();
      }
    });
    view = Utils.findRequiredView(source, R.id.itbPlay, "field 'itbPlay' and method 'clickedPlay'");
    target.itbPlay = Utils.castView(view, R.id.itbPlay, "field 'itbPlay'", IconTextButton.class);
    view7f090084 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickedPlay();
      }
    });
    view = Utils.findRequiredView(source, R.id.itbSelect, "field 'itbSelect' and method 'clickedSelect'");
    target.itbSelect = Utils.castView(view, R.id.itbSelect, "field 'itbSelect'", IconTextButton.class);
    view7f090087 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickedSelect();
      }
    });
    // The seek bar has no click handler, so no view reference is kept for it.
    target.sbProgress = Utils.findRequiredViewAsType(source, R.id.sbProgress, "field 'sbProgress'", AppCompatSeekBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordAudioActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so a second unbind call hits the null check above and throws
    // instead of touching the views again.
    this.target = null;

    target.itbRecordAudio = null;
    target.itbPlay = null;
    target.itbSelect = null;
    target.sbProgress = null;

    view7f090086.setOnClickListener(null);
    view7f090086 = null;
    view7f090084.setOnClickListener(null);
    view7f090084 = null;
    view7f090087.setOnClickListener(null);
    view7f090087 = null;
  }
}
