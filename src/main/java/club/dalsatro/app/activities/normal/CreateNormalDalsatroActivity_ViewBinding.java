/*
 * Connects a CreateNormalDalsatroActivity to the views of its layout. The constructor looks up
 * each required view under the source view and stores most of them in the activity's fields. It
 * attaches debouncing click listeners that forward clicks to the activity's onViewClicked or
 * clickedPlay. Each clickable view is also kept in a private field so unbind can detach its
 * listener later. unbind clears the activity's fields and listeners and can succeed only once per
 * instance; a second call throws.
 */
package club.dalsatro.app.activities.normal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import club.dalsatro.app.R;
import club.dalsatro.app.widgets.CustomSpinner;

public class CreateNormalDalsatroActivity_ViewBinding implements Unbinder {
    /**
     * The activity being bound. unbind sets it to null, and that null is how a repeated unbind is
     * detected.
     */
    private CreateNormalDalsatroActivity target;

    /**
     * The clickable views are held in these private fields only so unbind can remove their
     * listeners; the fields are not visible to the activity.
     */
    private View view2131296400;

    private View view2131296537;

    private View view2131296536;

    private View view2131296548;

    private View view2131296296;

    private View view2131296295;

    private View view2131296376;

    @UiThread
    public CreateNormalDalsatroActivity_ViewBinding(CreateNormalDalsatroActivity target) {
        // Uses the window's decor view as the search root, so every bound view must be somewhere
        // in the activity's window hierarchy.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CreateNormalDalsatroActivity_ViewBinding(final CreateNormalDalsatroActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if no view with this id exists under source, and the description
        // string is used in that error message.
        view = Utils.findRequiredView(source, R.id.ivPicture, "field 'ivPicture' and method 'onViewClicked'");
        // castView checks that the found view really is an ImageView, so a layout that changes the
        // widget type fails here rather than at first use.
        target.ivPicture = Utils.castView(view, R.id.ivPicture, "field 'ivPicture'", ImageView.class);
        view2131296400 = view;
        // DebouncingOnClickListener suppresses rapid repeat clicks. Every clickable view except
        // ibPlay funnels into the single onViewClicked handler, which has to tell the views apart
        // by the one passed to it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvAddPicture, "field 'tvAddPicture' and method 'onViewClicked'");
        target.tvAddPicture = Utils.castView(view, R.id.tvAddPicture, "field 'tvAddPicture'", TextView.class);
        view2131296537 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvAddAudio, "field 'tvAddAudio' and method 'onViewClicked'");
        target.tvAddAudio = Utils.castView(view, R.id.tvAddAudio, "field 'tvAddAudio'", TextView.class);
        view2131296536 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // rlAudioPlayer is stored as a plain View with no listener, so it needs no private field
        // and has nothing to detach in unbind.
        target.rlAudioPlayer = Utils.findRequiredView(source, R.id.rlAudioPlayer, "field 'rlAudioPlayer'");
        view = Utils.findRequiredView(source, R.id.tvSoundName, "field 'tvSoundName' and method 'onViewClicked'");
        target.tvSoundName = Utils.castView(view, R.id.tvSoundName, "field 'tvSoundName'", TextView.class);
        view2131296548 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The seek bar, checkbox and spinner are bound without click handlers, so unbind only
        // nulls their fields.
        target.sbProgress = Utils.findRequiredViewAsType(source, R.id.sbProgress, "field 'sbProgress'", SeekBar.class);
        target.cbAutoUpload = Utils.findRequiredViewAsType(source, R.id.cbAutoUpload, "field 'cbAutoUpload'", CheckBox.class);
        target.sEffect = Utils.findRequiredViewAsType(source, R.id.sEffect, "field 'sEffect'", CustomSpinner.class);
        view = Utils.findRequiredView(source, R.id.bSend, "field 'bSend' and method 'onViewClicked'");
        target.bSend = Utils.castView(view, R.id.bSend, "field 'bSend'", Button.class);
        view2131296296 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.bSave, "field 'bSave' and method 'onViewClicked'");
        target.bSave = Utils.castView(view, R.id.bSave, "field 'bSave'", Button.class);
        view2131296295 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // ibPlay is not stored in the activity; it is looked up only to attach the clickedPlay
        // handler, which takes no view argument.
        view = Utils.findRequiredView(source, R.id.ibPlay, "method 'clickedPlay'");
        view2131296376 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickedPlay();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        CreateNormalDalsatroActivity target = this.target;
        // A second call finds target already null and throws, instead of going on to touch the
        // cleared fields below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the activity's fields means any later access from the activity sees null rather
        // than a view it is no longer bound to.
        target.ivPicture = null;
        target.tvAddPicture = null;
        target.tvAddAudio = null;
        target.rlAudioPlayer = null;
        target.tvSoundName = null;
        target.sbProgress = null;
        target.cbAutoUpload = null;
        target.sEffect = null;
        target.bSend = null;
        target.bSave = null;

        // Removing each listener also drops the anonymous listener's captured reference back to
        // the activity through target.
        view2131296400.setOnClickListener(null);
        view2131296400 = null;
        view2131296537.setOnClickListener(null);
        view2131296537 = null;
        view2131296536.setOnClickListener(null);
        view2131296536 = null;
        view2131296548.setOnClickListener(null);
        view2131296548 = null;
        view2131296296.setOnClickListener(null);
        view2131296296 = null;
        view2131296295.setOnClickListener(null);
        view2131296295 = null;
        view2131296376.setOnClickListener(null);
        view2131296376 = null;
    }
}
