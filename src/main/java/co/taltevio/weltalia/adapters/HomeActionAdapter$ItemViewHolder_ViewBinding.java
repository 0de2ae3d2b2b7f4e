/*
 * Binds the home action holder's icon and title views from an inflated row and nulls both on
 * unbind. Each lookup throws if its id is missing or the view has the wrong type, and unbind may
 * run only once.
 */
package co.taltevio.weltalia.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.custom.views.PresenterImageView;

public class HomeActionAdapter$ItemViewHolder_ViewBinding implements Unbinder {
    private HomeActionAdapter.ItemViewHolder target;

    @UiThread
    public HomeActionAdapter$ItemViewHolder_ViewBinding(HomeActionAdapter.ItemViewHolder target, View source) {
        this.target = target;

        // actionIconView is bound from the id home_action_icon_layout, and that view must be a
        // PresenterImageView.
        target.actionIconView = Utils.findRequiredViewAsType(source, R.id.home_action_icon_layout, "field 'actionIconView'", PresenterImageView.class);
        target.actionTitle = Utils.findRequiredViewAsType(source, R.id.home_action_title, "field 'actionTitle'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        HomeActionAdapter.ItemViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.actionIconView = null;
        target.actionTitle = null;
    }
}
