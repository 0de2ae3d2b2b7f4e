/*
 * Fills the dialog's action, content and title fields from the inflated layout and routes clicks
 * on the root view to dismiss. unbind reverses both, and it may run only once.
 */
package co.taltevio.weltalia.dialogs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.taltevio.weltalia.R;

public class WeltaliaDialog_ViewBinding implements Unbinder {
  private WeltaliaDialog target;

  /**
   * Kept so that unbind can detach the click listener installed on it.
   */
  private View rootView;

  @UiThread
  public WeltaliaDialog_ViewBinding(final WeltaliaDialog target, View source) {
    this.target = target;

    target.actionsContainer = Utils.findRequiredViewAsType(source, R.id.actionsContainer, "field 'actionsContainer'", LinearLayout.class);
    target.contentContainer = Utils.findRequiredViewAsType(source, R.id.contentContainer, "field 'contentContainer'", ViewGroup.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'titleView'", TextView.class);
    rootView = Utils.findRequiredView(source, R.id.root, "method 'dismiss'");
    rootView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dismiss();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WeltaliaDialog target = this.target;
    // Nulling target before clearing the fields makes a second unbind throw rather than run twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionsContainer = null;
    target.contentContainer = null;
    target.titleView = null;

    // The root listener holds the target, so it is removed here along with the view reference.
    rootView.setOnClickListener(null);
    rootView = null;
  }
}
