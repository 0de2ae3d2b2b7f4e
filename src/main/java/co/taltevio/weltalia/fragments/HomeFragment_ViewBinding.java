/*
 * Binds the home fragment's recycler view from its layout and clears it on unbind. A second unbind
 * throws because the target is set to null first, and the base binding then releases the inherited
 * fields.
 */
package co.taltevio.weltalia.fragments;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import co.taltevio.weltalia.R;

public class HomeFragment_ViewBinding extends BaseFragment_ViewBinding {
  private HomeFragment target;

  @UiThread
  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    super(target, source);

    this.target = target;

    target.homeItemsRecycler = Utils.findRequiredViewAsType(source, R.id.recycler_home_items, "field 'homeItemsRecycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    target.homeItemsRecycler = null;

    super.unbind();
  }
}
