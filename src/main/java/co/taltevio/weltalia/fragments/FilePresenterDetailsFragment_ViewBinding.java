/*
 * Connects the fragment's pager and presenter container fields to views in its inflated layout
 * after the base binding has run, and clears them again on unbind.
 */
package co.taltevio.weltalia.fragments;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import butterknife.internal.Utils;

import co.taltevio.weltalia.R;

public class FilePresenterDetailsFragment_ViewBinding extends BaseFragment_ViewBinding {
  private FilePresenterDetailsFragment target;

  @UiThread
  public FilePresenterDetailsFragment_ViewBinding(FilePresenterDetailsFragment target,
      View source) {
    super(target, source);
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has another type, with the
    // quoted field name in its message.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.presenterContainer = Utils.findRequiredViewAsType(source, R.id.presenter_container, "field 'presenterContainer'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    FilePresenterDetailsFragment target = this.target;
    // Unbinding works once only: target is nulled below, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.presenterContainer = null;

    // The subclass fields are cleared before the base binding releases its own.
    super.unbind();
  }
}
