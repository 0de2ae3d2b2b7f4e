/*
 * Binds the grid fragment's recycler view from its layout and clears it again on unbind. A second
 * unbind throws because the target is set to null first, and the base binding handles the
 * inherited fields.
 */
package co.taltevio.weltalia.fragments;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import co.taltevio.weltalia.R;

public class GridFragment_ViewBinding extends BaseFragment_ViewBinding {
  private GridFragment target;

  @UiThread
  public GridFragment_ViewBinding(GridFragment target, View source) {
    super(target, source);

    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.gridRecycler, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    GridFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    target.recyclerView = null;

    super.unbind();
  }
}
