/*
 * Wires a CarouselSnapView's recyclerView and labelView to views found by id under a source, and
 * resets both to null on unbind. A missing id or a view of the wrong class fails the lookup during
 * construction. The first unbind drops the target, so a later call throws.
 */
package co.taltevio.weltalia.fields.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltalia.rational.appstore.R;

/**
 * Binds recyclerView and labelView into CarouselSnapView, and can clear them once.
 */
public class CarouselSnapView_ViewBinding implements Unbinder {
  private CarouselSnapView target;

  @UiThread
  public CarouselSnapView_ViewBinding(CarouselSnapView target) {
    // Passing the target as the source makes both lookups search the CarouselSnapView itself.
    this(target, target);
  }

  @UiThread
  public CarouselSnapView_ViewBinding(CarouselSnapView target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.labelView = Utils.findRequiredViewAsType(source, R.id.labelView, "field 'labelView'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CarouselSnapView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the held target here is what lets the null check above catch a second unbind.
    this.target = null;

    target.recyclerView = null;
    target.labelView = null;
  }
}
