/*
 * Attaches a DefaultCarouselViewHolder's carousel and overlay image views from a source view and
 * detaches them again. The constructor looks each view up by id and fails at once if a view is
 * missing or is not a PresenterImageView. unbind clears both fields and the stored target.
 */
package co.taltevio.weltalia.feature.carousel;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.custom.views.PresenterImageView;

public final class DefaultCarouselViewHolder_ViewBinding implements Unbinder {
  private DefaultCarouselViewHolder target;

  @UiThread
  public DefaultCarouselViewHolder_ViewBinding(DefaultCarouselViewHolder target, View source) {
    this.target = target;

    target.carouselImageView = Utils.findRequiredViewAsType(source, R.id.carouselImageView, "field 'carouselImageView'", PresenterImageView.class);
    target.overlayImageView = Utils.findRequiredViewAsType(source, R.id.overlayImageView, "field 'overlayImageView'", PresenterImageView.class);
  }

  @Override
  public void unbind() {
    DefaultCarouselViewHolder target = this.target;
    // Clearing target makes unbind usable only once, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.carouselImageView = null;
    target.overlayImageView = null;
  }
}
