/*
 * Looks up the four views that ListCardFragment uses in the inflated view and assigns them to the
 * fragment's fields, after the base class binding has run. The lookups for the text view, image
 * view and list also cast to the field type. unbind clears those fields and then the base ones,
 * leaving the fragment without references to its views.
 */
package co.taltevio.weltalia.fragments;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.custom.views.PresenterImageView;

public class ListCardFragment_ViewBinding extends BaseFragment_ViewBinding {
  private ListCardFragment target;

  @UiThread
  public ListCardFragment_ViewBinding(ListCardFragment target, View source) {
    super(target, source);
    this.target = target;

    target.emptyListLayout = Utils.findRequiredView(source, R.id.layout_empty_list, "field 'emptyListLayout'");
    target.emptyListText = Utils.findRequiredViewAsType(source, R.id.emptyTextView, "field 'emptyListText'", TextView.class);
    target.imageEmptyList = Utils.findRequiredViewAsType(source, R.id.emptyImageView, "field 'imageEmptyList'", PresenterImageView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ListCardFragment target = this.target;
    // A binding can be cleared only once; a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emptyListLayout = null;
    target.emptyListText = null;
    target.imageEmptyList = null;
    target.recyclerView = null;

    super.unbind();
  }
}
