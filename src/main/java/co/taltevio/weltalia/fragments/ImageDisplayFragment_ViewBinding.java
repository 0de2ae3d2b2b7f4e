/*
 * Connects ImageDisplayFragment's annotated fields to views in its inflated layout and routes
 * clicks on the five action buttons to the fragment's onClick. The constructor finds each view by
 * id and throws if a required view is missing or of the wrong type. Each button listener is a
 * DebouncingOnClickListener, which suppresses rapid repeat clicks. unbind nulls the fragment's
 * view fields, detaches the button listeners and then runs the base cleanup. A second call to
 * unbind throws.
 */
package co.taltevio.weltalia.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.custom.views.PresenterImageView;

public class ImageDisplayFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Held so unbind can reach the fragment. Setting it to null is how a repeated unbind is
   * detected.
   */
  private ImageDisplayFragment target;

  /**
   * The button views are kept only so unbind can remove their click listeners.
   */
  private View view2131230781;

  private View view2131230787;

  private View view2131230780;

  private View view2131230783;

  private View view2131230778;

  @UiThread
  public ImageDisplayFragment_ViewBinding(final ImageDisplayFragment target, View source) {
    super(target, source);

    this.target = target;

    // Reused for each clickable button. The button is found as a plain View, cast to the field's
    // type, stored for unbind and then given a listener.
    View view;
    target.photoView = Utils.findRequiredViewAsType(source, R.id.photo_view, "field 'photoView'", PresenterImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_delete, "field 'btnDelete' and method 'onClick'");
    target.btnDelete = Utils.castView(view, R.id.btn_delete, "field 'btnDelete'", PresenterImageView.class);
    view2131230781 = view;
    // All five buttons call the same target.onClick, which tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_save, "field 'btnSave' and method 'onClick'");
    target.btnSave = Utils.castView(view, R.id.btn_save, "field 'btnSave'", PresenterImageView.class);
    view2131230787 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.topActionsContainer = Utils.findRequiredViewAsType(source, R.id.top_actions_container, "field 'topActionsContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_crop, "field 'btnCrop' and method 'onClick'");
    target.btnCrop = Utils.castView(view, R.id.btn_crop, "field 'btnCrop'", PresenterImageView.class);
    view2131230780 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ocr, "field 'btnOcr' and method 'onClick'");
    target.btnOcr = Utils.castView(view, R.id.btn_ocr, "field 'btnOcr'", PresenterImageView.class);
    view2131230783 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_barcode, "field 'btnBarcode' and method 'onClick'");
    target.btnBarcode = Utils.castView(view, R.id.btn_barcode, "field 'btnBarcode'", PresenterImageView.class);
    view2131230778 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.bottomActionsContainer = Utils.findRequiredViewAsType(source, R.id.ll_bottom_actions, "field 'bottomActionsContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ImageDisplayFragment target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.photoView = null;
    target.btnDelete = null;
    target.btnSave = null;
    target.topActionsContainer = null;
    target.btnCrop = null;
    target.btnOcr = null;
    target.btnBarcode = null;
    target.bottomActionsContainer = null;

    // Removing the listeners means the buttons no longer reach the fragment through the anonymous
    // listeners, which capture target.
    view2131230781.setOnClickListener(null);
    view2131230781 = null;
    view2131230787.setOnClickListener(null);
    view2131230787 = null;
    view2131230780.setOnClickListener(null);
    view2131230780 = null;
    view2131230783.setOnClickListener(null);
    view2131230783 = null;
    view2131230778.setOnClickListener(null);
    view2131230778 = null;

    // Base cleanup runs last, after this class's own fields are cleared.
    super.unbind();
  }
}
