/*
 * Reports the opening and closing of a spinner's drop-down to an optional listener, and to the
 * adapter when it is a CustomSpinnerAdapter. performClick marks the drop-down open before the
 * popup appears, and the window's next focus gain marks it closed.
 */
package club.dalsatro.app.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

import club.dalsatro.app.adapters.CustomSpinnerAdapter;

/**
 * A spinner that tells its listener, and a CustomSpinnerAdapter, when its drop-down opens and
 * closes. It opens on performClick and counts as closed when its window gets the focus back.
 */
public class CustomSpinner extends AppCompatSpinner {

    public interface OnSpinnerEventsListener {
        void onSpinnerOpened();

        void onSpinnerClosed();
    }

    private OnSpinnerEventsListener listener;
    /**
     * Guards the close report, so a focus gain with no drop-down open, such as returning to the
     * screen, reports nothing.
     */
    private boolean isOpened = false;

    public CustomSpinner(Context context) {
        super(context);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpinnerEventsListener(OnSpinnerEventsListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        isOpened = true;
        if (listener != null) {
            listener.onSpinnerOpened();
        }
        if (getAdapter() instanceof CustomSpinnerAdapter) {
            ((CustomSpinnerAdapter) getAdapter()).setOpened();
        }
        return super.performClick();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // The popup holds window focus while it is shown, so getting focus back means the
        // drop-down was dismissed.
        if (isOpened && hasWindowFocus) {
            isOpened = false;
            if (listener != null) {
                listener.onSpinnerClosed();
            }
            if (getAdapter() instanceof CustomSpinnerAdapter) {
                ((CustomSpinnerAdapter) getAdapter()).setClosed();
            }
        }
    }
}
