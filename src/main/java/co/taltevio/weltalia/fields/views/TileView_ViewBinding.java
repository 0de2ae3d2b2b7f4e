/*
 * Wires the child views of a TileView layout into the view's fields and later clears them. The
 * constructor looks up each id under the source view and casts the result to the field's type.
 * unbind() releases every field and works only once, because the stored target is nulled before
 * the fields are cleared.
 */
package co.taltevio.weltalia.fields.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.custom.views.PresenterFloatingActionButton;
import co.taltevio.weltalia.custom.views.PresenterImageView;

public class TileView_ViewBinding implements Unbinder {
    /**
     * Holds the bound view until unbind(); null afterwards, which is how a repeated unbind() is
     * detected.
     */
    private TileView target;

    @UiThread
    public TileView_ViewBinding(TileView target) {
        // With no separate source, the target view itself is searched for its child ids.
        this(target, target);
    }

    @UiThread
    public TileView_ViewBinding(TileView target, View source) {
        this.target = target;

        // Each lookup is required: the quoted text names the field in the exception thrown if the
        // id is absent or the view has another type.
        target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", PresenterImageView.class);
        target.navigationIcon = Utils.findRequiredViewAsType(source, R.id.navigationIcon, "field 'navigationIcon'", PresenterImageView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", AppCompatTextView.class);
        target.fabIcon = Utils.findRequiredViewAsType(source, R.id.fabIcon, "field 'fabIcon'", PresenterFloatingActionButton.class);
        target.fab = Utils.findRequiredViewAsType(source, com.weltalia.rational.appstore.R.id.fab, "field 'fab'", CardView.class);
        target.fieldsContainer = Utils.findRequiredViewAsType(source, R.id.fieldsContainer, "field 'fieldsContainer'", LinearLayout.class);
        target.labelsContainer = Utils.findRequiredViewAsType(source, R.id.labelsContainer, "field 'labelsContainer'", AppCompatTextView.class);
        target.tileRoot = Utils.findRequiredViewAsType(source, R.id.tileRoot, "field 'tileRoot'", LinearLayout.class);
        // This view is bound as a plain View, so no type cast is checked.
        target.upperColoredLine = Utils.findRequiredView(source, R.id.upperColoredLine, "field 'upperColoredLine'");
        target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TileView target = this.target;
        // A second unbind() fails loudly instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so any later call hits the check above.
        this.target = null;

        // After this point every bound field on the target is null, so code on the tile must not
        // touch them.
        target.icon = null;
        target.navigationIcon = null;
        target.title = null;
        target.fabIcon = null;
        target.fab = null;
        target.fieldsContainer = null;
        target.labelsContainer = null;
        target.tileRoot = null;
        target.upperColoredLine = null;
        target.header = null;
    }
}
