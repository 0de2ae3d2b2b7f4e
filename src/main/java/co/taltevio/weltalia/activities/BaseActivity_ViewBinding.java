/*
 * Butter Knife binding for BaseActivity: the constructor looks up the bound views under a root
 * view and assigns them to the activity's fields, and unbind clears them again.
 */
package co.taltevio.weltalia.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltalia.rational.appstore.R;

public class BaseActivity_ViewBinding implements Unbinder {
  private BaseActivity target;

  @UiThread
  public BaseActivity_ViewBinding(BaseActivity target) {
    // With no root given, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BaseActivity_ViewBinding(BaseActivity target, View source) {
    this.target = target;

    // The toolbar is optional and the progress container uses a plain lookup, so both become null
    // when missing; a missing splashContent makes binding throw.
    target.toolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.splashContent = Utils.findRequiredViewAsType(source, co.taltevio.weltalia.R.id.splashContent, "field 'splashContent'", ViewGroup.class);
    target.progressContainer = source.findViewById(co.taltevio.weltalia.R.id.localCardProgressContainer);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseActivity target = this.target;
    // A second unbind throws, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.splashContent = null;
    target.progressContainer = null;
  }
}
