/*
 * Binds LoginActivity's layout fields to views looked up by id and later clears them. The
 * one-argument constructor uses the window's decor view as the root for all lookups. The base
 * class binds its own views first, then this class fills the five login-screen fields. unbind
 * reverses the order: it nulls these fields before the base class clears its own.
 */
package co.taltevio.weltalia.activities;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import butterknife.internal.Utils;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.views.AppInfoBar;

public class LoginActivity_ViewBinding extends BaseActivity_ViewBinding {
  private LoginActivity target;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // The decor view is the top of the whole window, so every id in the content layout can be
    // found beneath it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each findRequiredView throws if the id is missing, naming the field in the message, so a
    // layout without one of these ids fails at bind time.
    target.drawerLayout = Utils.findRequiredView(source, R.id.drawerLayout, "field 'drawerLayout'");
    target.fragmentContainer = Utils.findRequiredView(source, R.id.container, "field 'fragmentContainer'");
    target.headerItemsContainer = Utils.findRequiredViewAsType(source, R.id.headerItemsContainer, "field 'headerItemsContainer'", ViewGroup.class);
    target.navigationDrawerContainer = Utils.findRequiredView(source, R.id.drawerFragment, "field 'navigationDrawerContainer'");
    target.appInfoBar = Utils.findRequiredViewAsType(source, R.id.appInfoBar, "field 'appInfoBar'", AppInfoBar.class);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind throws, because target was nulled by the first.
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
