/*
 * Binds the menu row holder's icon and label views from an inflated drawer row and nulls both on
 * unbind. A missing or wrongly typed view throws during binding. Unbind may run only once, because
 * the target is cleared before the fields.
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

public class MenuAdapter$ViewHolder_ViewBinding implements Unbinder {
    private MenuAdapter.ViewHolder target;

    @UiThread
    public MenuAdapter$ViewHolder_ViewBinding(MenuAdapter.ViewHolder target, View source) {
        this.target = target;

        // The icon comes from image_menu_item and must be a PresenterImageView; the label comes
        // from text_menu_item and must be a TextView.
        target.icon = Utils.findRequiredViewAsType(source, R.id.image_menu_item, "field 'icon'", PresenterImageView.class);
        target.label = Utils.findRequiredViewAsType(source, R.id.text_menu_item, "field 'label'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        MenuAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.icon = null;
        target.label = null;
    }
}
