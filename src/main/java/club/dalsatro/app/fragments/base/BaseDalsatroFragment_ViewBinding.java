/*
 * Fills the four list views that BaseDalsatroFragment declares. The binding is created from
 * ButterKnife.bind in onCreateView, and unbind clears those views again once. No click listeners
 * are involved, so only fields are set and cleared.
 */
package club.dalsatro.app.fragments.base;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import club.dalsatro.app.R;

public class BaseDalsatroFragment_ViewBinding implements Unbinder {
  private BaseDalsatroFragment target;

  /**
   * Must run on the UI thread. Each lookup throws if its id is missing or the view has an
   * unexpected type, naming the field in the message.
   */
  @UiThread
  public BaseDalsatroFragment_ViewBinding(BaseDalsatroFragment target, View source) {
    this.target = target;

    target.rvList = Utils.findRequiredViewAsType(source, R.id.rvList, "field 'rvList'", RecyclerView.class);
    target.pbLoadbar = Utils.findRequiredViewAsType(source, R.id.pbLoadbar, "field 'pbLoadbar'", ProgressBar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.srLRefresh = Utils.findRequiredViewAsType(source, R.id.srLRefresh, "field 'srLRefresh'", SwipeRefreshLayout.class);
  }

  /**
   * A second call throws, because target is set to null on the first. Nulling the fields keeps the
   * fragment from holding a destroyed view tree.
   */
  @Override
  @CallSuper
  public void unbind() {
    BaseDalsatroFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvList = null;
    target.pbLoadbar = null;
    target.tvTitle = null;
    target.srLRefresh = null;
  }
}
