/*
 * Binds the messaging fragment's view fields to views found by id in the inflated layout, and
 * clears them again on unbind. The base binding runs first, so the fields it binds are set before
 * these. The `findRequiredView` calls give a plain `View`. The `findRequiredViewAsType` calls also
 * cast it to the named class. With ButterKnife, either one fails at bind time when the id is
 * missing from the layout, rather than leaving a null field.
 */
package co.taltevio.weltalia.fragments;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.Utils;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.custom.views.PresenterImageView;

public class MessagingFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Kept so that unbind can reach the fragment; a null value marks these bindings as already
   * cleared.
   */
  private MessagingFragment target;

  @UiThread
  public MessagingFragment_ViewBinding(MessagingFragment target, View source) {
    // The base constructor must run first because it binds the fields this subclass inherits from
    // the base fragment.
    super(target, source);

    this.target = target;

    target.attachFileButton = Utils.findRequiredView(source, R.id.attachFileButton, "field 'attachFileButton'");
    target.cameraButton = Utils.findRequiredView(source, R.id.cameraButton, "field 'cameraButton'");
    target.emptyContainer = Utils.findRequiredView(source, R.id.emptyContainer, "field 'emptyContainer'");
    target.emptyImageView = Utils.findRequiredViewAsType(source, R.id.emptyImageView, "field 'emptyImageView'", PresenterImageView.class);
    target.emptyTextView = Utils.findRequiredViewAsType(source, R.id.emptyTextView, "field 'emptyTextView'", TextView.class);
    target.footerActionView = Utils.findRequiredViewAsType(source, R.id.footerActionView, "field 'footerActionView'", TextView.class);
    target.inputContainer = Utils.findRequiredView(source, R.id.inputContainer, "field 'inputContainer'");
    target.messageInputView = Utils.findRequiredViewAsType(source, R.id.messageInputView, "field 'messageInputView'", EditText.class);
    target.messagingRecycler = Utils.findRequiredViewAsType(source, R.id.messagingRecycler, "field 'messagingRecycler'", RecyclerView.class);
    target.recordAudioButton = Utils.findRequiredView(source, R.id.recordAudioButton, "field 'recordAudioButton'");
    target.sendButton = Utils.findRequiredView(source, R.id.sendButton, "field 'sendButton'");
    // The layout id name differs from the field name, while the error text uses the field name, so
    // a missing view is reported as this field.
    target.suggestionsIconView = Utils.findRequiredViewAsType(source, R.id.suggestionIconView, "field 'suggestionsIconView'", PresenterImageView.class);
    target.suggestionsOverlayContainer = Utils.findRequiredViewAsType(source, R.id.suggestionsOverlayContainer, "field 'suggestionsOverlayContainer'", ViewGroup.class);
    target.suggestionsRequiredContainer = Utils.findRequiredViewAsType(source, R.id.suggestionsRequiredContainer, "field 'suggestionsRequiredContainer'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    MessagingFragment target = this.target;
    // Unbinding twice is an error, not a silent no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so a later call fails at the check above.
    this.target = null;

    target.attachFileButton = null;
    target.cameraButton = null;
    target.emptyContainer = null;
    target.emptyImageView = null;
    target.emptyTextView = null;
    target.footerActionView = null;
    target.inputContainer = null;
    target.messageInputView = null;
    target.messagingRecycler = null;
    target.recordAudioButton = null;
    target.sendButton = null;
    target.suggestionsIconView = null;
    target.suggestionsOverlayContainer = null;
    target.suggestionsRequiredContainer = null;

    // The base is unbound last, after this class has released its own fields, and it runs its own
    // already-cleared check.
    super.unbind();
  }
}
