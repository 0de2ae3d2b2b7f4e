/*
 * Binds the footer holder's footerView from the row, using the R class imported from
 * com.weltalia.rational.appstore, and nulls it on unbind. The lookup throws if the view is missing
 * or is not a PresenterImageView, and a second unbind throws because the target has already been
 * cleared.
 */
package co.taltevio.weltalia.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.taltevio.weltalia.custom.views.PresenterImageView;

import com.weltalia.rational.appstore.R;

public class HomeActionAdapter$FooterViewHolder_ViewBinding implements Unbinder {
    private HomeActionAdapter.FooterViewHolder target;

    @UiThread
    public HomeActionAdapter$FooterViewHolder_ViewBinding(HomeActionAdapter.FooterViewHolder target, View source) {
        this.target = target;

        target.footerView = Utils.findRequiredViewAsType(source, R.id.footerView, "field 'footerView'", PresenterImageView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        HomeActionAdapter.FooterViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.footerView = null;
    }
}
