/*
 * Binds the header holder's section title TextView from an inflated row and clears it again. The
 * constructor does the lookup, and unbind may run only once, because a second call finds the
 * target already nulled and throws.
 */
package co.taltevio.weltalia.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.taltevio.weltalia.R;

public class GridCardAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
    private GridCardAdapter.HeaderViewHolder target;

    @UiThread
    public GridCardAdapter$HeaderViewHolder_ViewBinding(GridCardAdapter.HeaderViewHolder target, View source) {
        this.target = target;

        // The lookup throws if the row has no such id or if that view is not a TextView.
        target.sectionNameView = Utils.findRequiredViewAsType(source, R.id.sectionNameView, "field 'sectionNameView'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        GridCardAdapter.HeaderViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.sectionNameView = null;
    }
}
