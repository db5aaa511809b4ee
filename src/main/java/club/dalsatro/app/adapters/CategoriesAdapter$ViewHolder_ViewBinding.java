/*
 * Binds a CategoriesAdapter row holder to its views. The constructor looks up the IconTextButton
 * and the selection view under the row's root. unbind clears both fields once and throws if it is
 * called again.
 */
package club.dalsatro.app.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import club.dalsatro.app.R;
import club.dalsatro.app.widgets.IconTextButton;

public class CategoriesAdapter$ViewHolder_ViewBinding implements Unbinder {
    private CategoriesAdapter.ViewHolder target;

    @UiThread
    public CategoriesAdapter$ViewHolder_ViewBinding(CategoriesAdapter.ViewHolder target, View source) {
        this.target = target;

        // Throws if the row layout lacks itbItem or if that view is not an IconTextButton.
        target.itbItem = Utils.findRequiredViewAsType(source, R.id.itbItem, "field 'itbItem'", IconTextButton.class);
        target.vSelection = Utils.findRequiredView(source, R.id.vSelection, "field 'vSelection'");
    }

    @Override
    @CallSuper
    public void unbind() {
        CategoriesAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.itbItem = null;
        target.vSelection = null;
    }
}
