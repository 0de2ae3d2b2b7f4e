/*
 * Assigns EditImageDialog's six view fields from a given root view and clears them again. Each
 * lookup throws an exception naming the field if its id is absent. unbind nulls every field and
 * can be called only once.
 */
package co.taltevio.weltalia.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.feature.edit_image.EditableFontImageView;

public class EditImageDialog_ViewBinding implements Unbinder {
  private EditImageDialog target;

  @UiThread
  public EditImageDialog_ViewBinding(EditImageDialog target, View source) {
    this.target = target;

    target.brightColorButton = Utils.findRequiredView(source, R.id.brightColorButton, "field 'brightColorButton'");
    target.darkColorButton = Utils.findRequiredView(source, R.id.darkColorButton, "field 'darkColorButton'");
    target.editableFontImageView = Utils.findRequiredViewAsType(source, R.id.editableFontImageView, "field 'editableFontImageView'", EditableFontImageView.class);
    target.lightColorButton = Utils.findRequiredView(source, R.id.lightColorButton, "field 'lightColorButton'");
    target.rootView = Utils.findRequiredView(source, R.id.root, "field 'rootView'");
    // The toolbar id comes from a different R class than the other views, so the layout must
    // contain a view with that toolbar id.
    target.toolbar = Utils.findRequiredViewAsType(source, com.weltalia.rational.appstore.R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditImageDialog target = this.target;
    // target is cleared on the first unbind, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.brightColorButton = null;
    target.darkColorButton = null;
    target.editableFontImageView = null;
    target.lightColorButton = null;
    target.rootView = null;
    target.toolbar = null;
  }
}
