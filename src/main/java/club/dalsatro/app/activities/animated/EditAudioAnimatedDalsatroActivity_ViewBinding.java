/*
 * Binds the audio-editing screen's effect spinner, auto-upload checkbox, send button and canvas
 * into fields of EditAudioAnimatedDalsatroActivity, and sends clicks on send, preview and
 * record-audio to its onViewClicked. The constructor searches under a root view and stores each
 * clickable view privately. unbind, callable once, clears the activity fields and detaches those
 * listeners.
 */
package club.dalsatro.app.activities.animated;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import club.dalsatro.app.R;
import club.dalsatro.app.widgets.CustomSpinner;
import club.dalsatro.app.widgets.MotionView;

public class EditAudioAnimatedDalsatroActivity_ViewBinding implements Unbinder {
    private EditAudioAnimatedDalsatroActivity target;

    /**
     * Private references to the clickable views; preview and record-audio are held only here,
     * since the activity has no fields for them.
     */
    private View viewBSend;

    private View viewItbPreview;

    private View viewItbRecordAudio;

    @UiThread
    public EditAudioAnimatedDalsatroActivity_ViewBinding(EditAudioAnimatedDalsatroActivity target) {
        // Searches the whole window through its decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EditAudioAnimatedDalsatroActivity_ViewBinding(final EditAudioAnimatedDalsatroActivity target,
            View source) {
        this.target = target;

        View view;
        // A missing ID or a view of the wrong class makes these lookups throw, naming the field in
        // the message.
        target.sEffect = Utils.findRequiredViewAsType(source, R.id.sEffect, "field 'sEffect'", CustomSpinner.class);
        target.cbAutoUpload = Utils.findRequiredViewAsType(source, R.id.cbAutoUpload, "field 'cbAutoUpload'", CheckBox.class);
        view = Utils.findRequiredView(source, R.id.bSend, "field 'bSend' and method 'onViewClicked'");
        target.bSend = Utils.castView(view, R.id.bSend, "field 'bSend'", Button.class);
        viewBSend = view;
        // Clicks are debounced, so a second tap arriving too soon after the first is dropped
        // before it reaches onViewClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.mvCanvas = Utils.findRequiredViewAsType(source, R.id.mvCanvas, "field 'mvCanvas'", MotionView.class);
        view = Utils.findRequiredView(source, R.id.itbPreview, "method 'onViewClicked'");
        viewItbPreview = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.itbRecordAudio, "method 'onViewClicked'");
        viewItbRecordAudio = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        EditAudioAnimatedDalsatroActivity target = this.target;
        // Throws on a repeated unbind, because the view fields below would already be null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.sEffect = null;
        target.cbAutoUpload = null;
        target.bSend = null;
        target.mvCanvas = null;

        // Removing each listener drops the anonymous listener's reference to the activity.
        viewBSend.setOnClickListener(null);
        viewBSend = null;
        viewItbPreview.setOnClickListener(null);
        viewItbPreview = null;
        viewItbRecordAudio.setOnClickListener(null);
        viewItbRecordAudio = null;
    }
}
