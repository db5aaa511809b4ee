/*
 * Wires the views of the animated-creation screen into fields of CreateAnimatedDalsatroActivity
 * and routes clicks on its text buttons to the activity's single onViewClicked handler. The
 * constructor looks up each view by ID under a root view, stores it on the activity, and keeps a
 * private reference to each clickable view. unbind later nulls those fields and removes the
 * listeners. Binding happens in the constructor, and unbind may run only once after it.
 */
package club.dalsatro.app.activities.animated;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import club.dalsatro.app.R;
import club.dalsatro.app.widgets.MotionView;

public class CreateAnimatedDalsatroActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind; a null value here means the bindings were
     * already released, which is how unbind detects a second call.
     */
    private CreateAnimatedDalsatroActivity target;

    /**
     * Kept apart from the activity's own field so unbind can still detach the listener after that
     * field has been nulled.
     */
    private View viewTvRealistic;

    private View viewTvCartoon;

    private View viewTvTakeNewSelfie;

    private View viewTvFromPhone;

    /**
     * tvComplete is held only here; the activity gets no field for it, just its clicks.
     */
    private View viewTvComplete;

    @UiThread
    public CreateAnimatedDalsatroActivity_ViewBinding(CreateAnimatedDalsatroActivity target) {
        // Uses the window's decor view as the search root, so any view in the activity's layout
        // can be found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CreateAnimatedDalsatroActivity_ViewBinding(final CreateAnimatedDalsatroActivity target,
            View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the ID is absent or the view is of another class, and
        // the quoted text names the field in that error message.
        target.rvCategories = Utils.findRequiredViewAsType(source, R.id.rvCategories, "field 'rvCategories'", RecyclerView.class);
        target.rvParts = Utils.findRequiredViewAsType(source, R.id.rvParts, "field 'rvParts'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.tvRealistic, "field 'tvRealistic' and method 'onViewClicked'");
        target.tvRealistic = Utils.castView(view, R.id.tvRealistic, "field 'tvRealistic'", TextView.class);
        viewTvRealistic = view;
        // All four text buttons and tvComplete share this one handler, so the activity tells them
        // apart by the View passed in; the debouncing listener drops a click that follows another
        // too closely.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvCartoon, "field 'tvCartoon' and method 'onViewClicked'");
        target.tvCartoon = Utils.castView(view, R.id.tvCartoon, "field 'tvCartoon'", TextView.class);
        viewTvCartoon = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvTakeNewSelfie, "field 'tvTakeNewSelfie' and method 'onViewClicked'");
        target.tvTakeNewSelfie = Utils.castView(view, R.id.tvTakeNewSelfie, "field 'tvTakeNewSelfie'", TextView.class);
        viewTvTakeNewSelfie = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvFromPhone, "field 'tvFromPhone' and method 'onViewClicked'");
        target.tvFromPhone = Utils.castView(view, R.id.tvFromPhone, "field 'tvFromPhone'", TextView.class);
        viewTvFromPhone = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.mvCanvas = Utils.findRequiredViewAsType(source, R.id.mvCanvas, "field 'mvCanvas'", MotionView.class);
        // Only a click handler is bound here, so the description names just the method; no
        // activity field receives this view.
        view = Utils.findRequiredView(source, R.id.tvComplete, "method 'onViewClicked'");
        viewTvComplete = view;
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
        CreateAnimatedDalsatroActivity target = this.target;
        // A second unbind fails fast here instead of calling setOnClickListener on view fields
        // that were already nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the activity's fields and detaching each listener breaks the links between the
        // views and the activity, so neither keeps the other reachable after unbind.
        target.rvCategories = null;
        target.rvParts = null;
        target.tvRealistic = null;
        target.tvCartoon = null;
        target.tvTakeNewSelfie = null;
        target.tvFromPhone = null;
        target.mvCanvas = null;

        viewTvRealistic.setOnClickListener(null);
        viewTvRealistic = null;
        viewTvCartoon.setOnClickListener(null);
        viewTvCartoon = null;
        viewTvTakeNewSelfie.setOnClickListener(null);
        viewTvTakeNewSelfie = null;
        viewTvFromPhone.setOnClickListener(null);
        viewTvFromPhone = null;
        viewTvComplete.setOnClickListener(null);
        viewTvComplete = null;
    }
}
