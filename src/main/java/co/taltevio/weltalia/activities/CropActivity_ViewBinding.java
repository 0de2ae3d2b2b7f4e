/*
 * Connects CropActivity's view fields and button clicks to the views of a layout, and undoes that
 * connection. The constructors look up the crop view and both buttons by id, failing with an
 * exception that names the field if one is missing or has the wrong type. Clicks on both buttons
 * go to CropActivity.onClick. unbind clears the fields and listeners and may run only once.
 */
package co.taltevio.weltalia.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.taltevio.weltalia.R;

import com.isseiaoki.simplecropview.CropImageView;

public class CropActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. A second unbind finds null and throws.
   */
  private CropActivity target;

  /**
   * Kept so unbind can detach the cancel button's listener.
   */
  private View view2131230824;

  /**
   * Kept so unbind can detach the done button's listener.
   */
  private View view2131230825;

  @UiThread
  public CropActivity_ViewBinding(CropActivity target) {
    // With no explicit source the activity's decor view is searched, so setContentView must
    // already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CropActivity_ViewBinding(final CropActivity target, View source) {
    this.target = target;

    View view;
    target.cropImageView = Utils.findRequiredViewAsType(source, R.id.cropImageView, "field 'cropImageView'", CropImageView.class);
    view = Utils.findRequiredView(source, R.id.crop_cancel_button, "field 'cropCancelButton' and method 'onClick'");
    target.cropCancelButton = Utils.castView(view, R.id.crop_cancel_button, "field 'cropCancelButton'", Button.class);
    view2131230824 = view;
    // DebouncingOnClickListener filters repeated clicks arriving in quick succession, so a fast
    // double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.crop_done_button, "field 'cropDoneButton' and method 'onClick'");
    target.cropDoneButton = Utils.castView(view, R.id.crop_done_button, "field 'cropDoneButton'", Button.class);
    view2131230825 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CropActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cropImageView = null;
    target.cropCancelButton = null;
    target.cropDoneButton = null;

    view2131230824.setOnClickListener(null);
    view2131230824 = null;
    view2131230825.setOnClickListener(null);
    view2131230825 = null;
  }
}
