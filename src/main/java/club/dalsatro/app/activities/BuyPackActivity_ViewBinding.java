/*
 * ButterKnife binding for BuyPackActivity: it looks up each required view by id in a source view
 * (the window's decor view by default) and assigns it to the activity's fields. unbind clears
 * those fields and drops the target, so a second unbind throws IllegalStateException.
 */
package club.dalsatro.app.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import club.dalsatro.app.R;

public class BuyPackActivity_ViewBinding implements Unbinder {
  private BuyPackActivity target;

  @UiThread
  public BuyPackActivity_ViewBinding(BuyPackActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BuyPackActivity_ViewBinding(BuyPackActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the source view or the view has the
    // wrong type, naming the field in its message.
    target.ivPresentationImage = Utils.findRequiredViewAsType(source, R.id.ivPresentationImage, "field 'ivPresentationImage'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tvDescription, "field 'tvDescription'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tvPrice, "field 'tvPrice'", TextView.class);
    target.bBuy = Utils.findRequiredViewAsType(source, R.id.bBuy, "field 'bBuy'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BuyPackActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first is what makes a repeated unbind fail at the check above.
    this.target = null;

    target.ivPresentationImage = null;
    target.tvTitle = null;
    target.tvDescription = null;
    target.tvPrice = null;
    target.bBuy = null;
  }
}
