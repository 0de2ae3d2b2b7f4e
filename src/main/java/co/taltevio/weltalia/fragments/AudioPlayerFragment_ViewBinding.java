/*
 * Connects an AudioPlayerFragment to its inflated layout. Each view field of the fragment is
 * looked up by resource id and cast to its declared type, and each clickable view gets a
 * debouncing listener that calls back into the fragment. The clickable views are also kept in
 * fields here so unbind can detach their listeners later. unbind may run only once: it clears the
 * fragment's view fields and the listeners, then lets the base binding clear its own part.
 */
package co.taltevio.weltalia.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.custom.views.AmplitudeView;
import co.taltevio.weltalia.custom.views.MediaButton;
import co.taltevio.weltalia.custom.views.MediaProgressLayout;
import co.taltevio.weltalia.custom.views.PresenterImageView;

public class AudioPlayerFragment_ViewBinding extends BaseFragment_ViewBinding {
  private AudioPlayerFragment target;

  private View view2131230782;

  private View view2131230788;

  private View view2131230786;

  private View view2131230787;

  private View view2131230781;

  /**
   * Must run on the UI thread. Each required lookup fails if the view is missing from the layout
   * or has another type, and the description string names the field or method involved.
   */
  @UiThread
  public AudioPlayerFragment_ViewBinding(final AudioPlayerFragment target, View source) {
    // The base binding runs first, so the fields it sets are in place before this class sets its
    // own.
    super(target, source);

    this.target = target;

    View view;
    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'tvInfo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_main, "field 'mainBtn' and method 'onClick'");
    target.mainBtn = Utils.castView(view, R.id.btn_main, "field 'mainBtn'", MediaButton.class);
    view2131230782 = view;
    // The debouncing listener keeps quick repeated taps from reaching the fragment twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All four buttons share onClick, which tells them apart by view id.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_stop, "field 'btnStop' and method 'onClick'");
    target.btnStop = Utils.castView(view, R.id.btn_stop, "field 'btnStop'", MediaButton.class);
    view2131230788 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_retry, "field 'retryBtn' and method 'onClick'");
    target.retryBtn = Utils.castView(view, R.id.btn_retry, "field 'retryBtn'", TextView.class);
    view2131230786 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_save, "field 'saveBtn' and method 'onClick'");
    target.saveBtn = Utils.castView(view, R.id.btn_save, "field 'saveBtn'", TextView.class);
    view2131230787 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.playerProgress = Utils.findRequiredViewAsType(source, R.id.media_player_progress, "field 'playerProgress'", MediaProgressLayout.class);
    target.amplitudeView = Utils.findRequiredViewAsType(source, R.id.amplitude_view, "field 'amplitudeView'", AmplitudeView.class);
    target.topActionsContainer = Utils.findRequiredViewAsType(source, R.id.top_actions_container, "field 'topActionsContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_delete, "field 'btnDelete' and method 'onDeleteClick'");
    target.btnDelete = Utils.castView(view, R.id.btn_delete, "field 'btnDelete'", PresenterImageView.class);
    view2131230781 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteClick();
      }
    });
  }

  @Override
  public void unbind() {
    AudioPlayerFragment target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's fields stops it from holding on to views of a destroyed layout.
    target.tvInfo = null;
    target.mainBtn = null;
    target.btnStop = null;
    target.retryBtn = null;
    target.saveBtn = null;
    target.playerProgress = null;
    target.amplitudeView = null;
    target.topActionsContainer = null;
    target.btnDelete = null;

    // The listeners are removed so these views no longer reference the fragment through this
    // binding.
    view2131230782.setOnClickListener(null);
    view2131230782 = null;
    view2131230788.setOnClickListener(null);
    view2131230788 = null;
    view2131230786.setOnClickListener(null);
    view2131230786 = null;
    view2131230787.setOnClickListener(null);
    view2131230787 = null;
    view2131230781.setOnClickListener(null);
    view2131230781 = null;

    // The base binding is cleared last, after this class's own fields.
    super.unbind();
  }
}
