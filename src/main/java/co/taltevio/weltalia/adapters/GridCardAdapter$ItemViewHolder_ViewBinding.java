/*
 * Wires the grid item holder's content image, overlay image and multiselect overlay to views found
 * in the row, and nulls all three on unbind. The two image lookups throw if a view is missing or
 * is not a PresenterImageView. Unbind throws on a second call because the target reference has
 * already been cleared.
 */
package co.taltevio.weltalia.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.custom.views.PresenterImageView;

public class GridCardAdapter$ItemViewHolder_ViewBinding implements Unbinder {
    private GridCardAdapter.ItemViewHolder target;

    @UiThread
    public GridCardAdapter$ItemViewHolder_ViewBinding(GridCardAdapter.ItemViewHolder target, View source) {
        this.target = target;

        target.contentImageView = Utils.findRequiredViewAsType(source, R.id.contentImageView, "field 'contentImageView'", PresenterImageView.class);
        target.overlayImageView = Utils.findRequiredViewAsType(source, R.id.overlayImageView, "field 'overlayImageView'", PresenterImageView.class);
        // overlayMultiSelect uses the R class from com.weltalia.rational.appstore, not the app's
        // own R. It is fetched as a plain View with no type check.
        target.overlayMultiSelect = Utils.findRequiredView(source, com.weltalia.rational.appstore.R.id.overlayMultiSelect, "field 'overlayMultiSelect'");
    }

    @CallSuper
    @Override
    public void unbind() {
        GridCardAdapter.ItemViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target before the fields means any later unbind call fails the null check
        // above instead of touching a detached holder.
        this.target = null;

        target.contentImageView = null;
        target.overlayImageView = null;
        target.overlayMultiSelect = null;
    }
}
