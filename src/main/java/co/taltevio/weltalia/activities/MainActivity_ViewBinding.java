/*
 * Fills MainActivity's layout fields from views found by id and nulls them again on unbind. The
 * single-argument constructor searches the window's decor view. The base class binding runs before
 * the five fields are set here. unbind nulls those fields first and then lets the base class clear
 * its own.
 */
package co.taltevio.weltalia.activities;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import butterknife.internal.Utils;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.views.AppInfoBar;

public class MainActivity_ViewBinding extends BaseActivity_ViewBinding {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    // The superclass binding runs first, so base activity views are already set when these lookups
    // happen.
    super(target, source);

    this.target = target;

    target.drawerLayout = Utils.findRequiredView(source, R.id.drawerLayout, "field 'drawerLayout'");
    target.fragmentContainer = Utils.findRequiredView(source, R.id.container, "field 'fragmentContainer'");
    // The AsType variants also cast the found view and throw if it is not of the requested class.
    target.headerItemsContainer = Utils.findRequiredViewAsType(source, R.id.headerItemsContainer, "field 'headerItemsContainer'", ViewGroup.class);
    target.navigationDrawerContainer = Utils.findRequiredView(source, R.id.drawerFragment, "field 'navigationDrawerContainer'");
    target.appInfoBar = Utils.findRequiredViewAsType(source, R.id.appInfoBar, "field 'appInfoBar'", AppInfoBar.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // Throws on a repeated unbind, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.drawerLayout = null;
    target.fragmentContainer = null;
    target.headerItemsContainer = null;
    target.navigationDrawerContainer = null;
    target.appInfoBar = null;

    super.unbind();
  }
}
