/*
 * Binds the tab strip and pager after the base binding, and clears them before the base is
 * unbound. A missing view fails at bind time, and a second unbind throws.
 */
package co.taltevio.weltalia.fragments;

import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.internal.Utils;

import co.taltevio.weltalia.R;

public class TabbedFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Null after unbind; this is how a repeated unbind is detected.
   */
  private TabbedFragment target;

  @UiThread
  public TabbedFragment_ViewBinding(TabbedFragment target, View source) {
    super(target, source);

    this.target = target;

    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    TabbedFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabs = null;
    target.pager = null;

    // Runs last, so the base clears its own fields after this class has released `tabs` and
    // `pager`.
    super.unbind();
  }
}
