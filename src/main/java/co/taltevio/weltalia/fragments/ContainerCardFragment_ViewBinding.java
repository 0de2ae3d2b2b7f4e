/*
 * Attaches the container fragment's two card frames from its view and clears them in unbind. The
 * main frame must exist; the previous-card frame is looked up optionally and left null when
 * absent.
 */
package co.taltevio.weltalia.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.internal.Utils;

import co.taltevio.weltalia.R;

public class ContainerCardFragment_ViewBinding extends BaseFragment_ViewBinding {
  private ContainerCardFragment target;

  @UiThread
  public ContainerCardFragment_ViewBinding(ContainerCardFragment target, View source) {
    super(target, source);

    this.target = target;

    target.activeCardLayout = Utils.findRequiredViewAsType(source, R.id.container, "field 'activeCardLayout'", FrameLayout.class);
    target.previousCardLayout = Utils.findOptionalViewAsType(source, R.id.card_previous, "field 'previousCardLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    ContainerCardFragment target = this.target;
    // Unbinding is allowed only once; a second call throws because the target is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.activeCardLayout = null;
    target.previousCardLayout = null;

    super.unbind();
  }
}
