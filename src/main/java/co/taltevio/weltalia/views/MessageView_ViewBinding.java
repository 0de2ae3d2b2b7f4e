/*
 * Connects MessageView's four bound fields to views found in the inflated hierarchy and
 * disconnects them again. Each lookup is required, so a missing id or a wrong view type throws
 * instead of leaving a field null.
 */
package co.taltevio.weltalia.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.custom.views.PresenterImageView;

public class MessageView_ViewBinding implements Unbinder {
  private MessageView target;

  @UiThread
  public MessageView_ViewBinding(MessageView target) {
    // With one argument the view is its own source and searches its own children, which matches
    // ButterKnife.bind(this) in MessageView.init.
    this(target, target);
  }

  @UiThread
  public MessageView_ViewBinding(MessageView target, View source) {
    this.target = target;

    target.messageView = Utils.findRequiredViewAsType(source, R.id.messageView, "field 'messageView'", TextView.class);
    target.footerView = Utils.findRequiredViewAsType(source, com.weltalia.rational.appstore.R.id.footerView, "field 'footerView'", TextView.class);
    target.mediaView = Utils.findRequiredViewAsType(source, R.id.mediaView, "field 'mediaView'", PresenterImageView.class);
    target.contentContainer = Utils.findRequiredView(source, R.id.contentContainer, "field 'contentContainer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageView target = this.target;
    // A second unbind throws, because the first one clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageView = null;
    target.footerView = null;
    target.mediaView = null;
    target.contentContainer = null;
  }
}
