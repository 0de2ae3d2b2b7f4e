/*
 * Fills CarouselScrollView's recyclerView and labelView with views found by id under a source
 * view, and clears them on unbind. Each lookup is required, so a missing view or one of another
 * type makes the constructor fail. A second unbind throws IllegalStateException.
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
 * Binds recyclerView and labelView into CarouselScrollView, and can clear them once.
 */
public class CarouselScrollView_ViewBinding implements Unbinder {
  private CarouselScrollView target;

  @UiThread
  public CarouselScrollView_ViewBinding(CarouselScrollView target) {
    // The view serves as its own source, so both ids are looked up inside it.
    this(target, target);
  }

  @UiThread
  public CarouselScrollView_ViewBinding(CarouselScrollView target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.labelView = Utils.findRequiredViewAsType(source, R.id.labelView, "field 'labelView'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CarouselScrollView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is nulled before the fields are cleared, so any repeat call hits the check above.
    this.target = null;

    target.recyclerView = null;
    target.labelView = null;
  }
}
