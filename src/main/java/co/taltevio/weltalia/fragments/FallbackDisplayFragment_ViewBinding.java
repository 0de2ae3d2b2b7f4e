package co.taltevio.weltalia.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.feature.preview.FallbackDisplayView;

/**
 * Binds the display view and top actions container, and sends delete-button clicks to
 * onDeleteClick. unbind clears the fields and the click listener.
 */
public class FallbackDisplayFragment_ViewBinding extends BaseFragment_ViewBinding {
  private FallbackDisplayFragment target;

  private View btnDeleteView;

  @UiThread
  public FallbackDisplayFragment_ViewBinding(final FallbackDisplayFragment target, View source) {
    super(target, source);

    this.target = target;

    target.fallbackDisplayView = Utils.findRequiredViewAsType(source, R.id.fallbackDisplayView, "field 'fallbackDisplayView'", FallbackDisplayView.class);
    target.topActionsContainer = Utils.findRequiredViewAsType(source, R.id.top_actions_container, "field 'topActionsContainer'", LinearLayout.class);
    btnDeleteView = Utils.findRequiredView(source, R.id.btn_delete, "method 'onDeleteClick'");
    // The debouncing listener ignores rapid repeat clicks, so one tap reports the file removal
    // once.
    btnDeleteView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDeleteClick();
      }
    });
  }

  @Override
  public void unbind() {
    FallbackDisplayFragment target = this.target;
    // A second unbind throws, because the target reference is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fallbackDisplayView = null;
    target.topActionsContainer = null;

    // Removing the listener drops its reference to the fragment, so the button no longer calls
    // into an unbound target.
    btnDeleteView.setOnClickListener(null);
    btnDeleteView = null;

    super.unbind();
  }
}
