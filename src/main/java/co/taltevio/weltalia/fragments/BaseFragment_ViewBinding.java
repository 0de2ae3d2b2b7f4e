/*
 * Binds BaseFragment's optional header, footer and floating action button views from a given view
 * tree, and clears them again on unbind.
 */
package co.taltevio.weltalia.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.custom.views.PresenterFloatingActionButton;

public class BaseFragment_ViewBinding implements Unbinder {
  private BaseFragment target;

  @UiThread
  public BaseFragment_ViewBinding(BaseFragment target, View source) {
    this.target = target;

    // Optional lookups return null when the id is absent and check the view's type; the string
    // names the field in the error message.
    target.headerLayout = Utils.findOptionalViewAsType(source, R.id.list_card_header, "field 'headerLayout'", ViewGroup.class);
    target.footerLayout = Utils.findOptionalViewAsType(source, R.id.list_card_footer, "field 'footerLayout'", ViewGroup.class);
    target.fab = Utils.findOptionalViewAsType(source, R.id.floatingActionButton, "field 'fab'", PresenterFloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseFragment target = this.target;
    // A second unbind is rejected, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerLayout = null;
    target.footerLayout = null;
    target.fab = null;
  }
}
