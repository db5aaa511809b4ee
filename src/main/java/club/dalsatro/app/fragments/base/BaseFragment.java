/*
 * Gives fragments the application object and releases their ButterKnife bindings when their views
 * go away.
 */
package club.dalsatro.app.fragments.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import butterknife.Unbinder;

import club.dalsatro.app.dalsaTroApplication;

/**
 * Subclasses keep the ButterKnife binding of their view in unbinder; it is released with the
 * view. application is set while the fragment is attached.
 */
public abstract class BaseFragment extends Fragment {

    protected Unbinder unbinder;
    protected dalsaTroApplication application;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the app's Application class to be dalsaTroApplication.
        application = (dalsaTroApplication) context.getApplicationContext();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            // Cleared so that a later onDestroyView, with no new binding set, does not unbind the
            // old one again.
            unbinder = null;
        }
    }
}
