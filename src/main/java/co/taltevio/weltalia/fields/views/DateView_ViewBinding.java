package co.taltevio.weltalia.fields.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.custom.views.PresenterImageView;

/**
 * Looks up DateView's four views by id and writes them into its fields, and can clear them once.
 * The ids come from two resource classes.
 */
public class DateView_ViewBinding implements Unbinder {
    private DateView target;

    @UiThread
    public DateView_ViewBinding(DateView target) {
        // Using the view itself as source searches its own inflated children for the ids.
        this(target, target);
    }

    @UiThread
    public DateView_ViewBinding(DateView target, View source) {
        this.target = target;

        // A missing view or one of another type makes the lookup fail, naming the field in the
        // message.
        target.errorView = Utils.findRequiredViewAsType(source, R.id.errorView, "field 'errorView'", TextView.class);
        target.iconView = Utils.findRequiredViewAsType(source, com.weltalia.rational.appstore.R.id.iconView, "field 'iconView'", PresenterImageView.class);
        target.inputEditText = Utils.findRequiredViewAsType(source, R.id.inputEditText, "field 'inputEditText'", EditText.class);
        target.labelView = Utils.findRequiredViewAsType(source, com.weltalia.rational.appstore.R.id.labelView, "field 'labelView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DateView target = this.target;
        if (target == null) {
            // A second unbind fails, since target was cleared by the first.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Clearing the fields drops the view references, so the bound views are not used after
        // unbinding.
        target.errorView = null;
        target.iconView = null;
        target.inputEditText = null;
        target.labelView = null;
    }
}
