/*
 * Connects the gallery fragment's fields to views in its inflated layout and routes taps on the
 * four add buttons to the fragment's onClick. The constructor looks up each required view, assigns
 * it to the fragment and keeps the button views so that unbind can detach their listeners. unbind
 * then clears every reference and hands over to the base binding.
 */
package co.taltevio.weltalia.fragments;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.taltevio.weltalia.R;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

public class GalleryOverviewFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Fragment being bound; it is null after unbind, which makes a second unbind throw.
   */
  private GalleryOverviewFragment target;

  /**
   * Button views kept only so unbind can remove their click listeners.
   */
  private View addVideoView;
  private View addAudioView;
  private View addImageView;
  private View addFileView;

  @UiThread
  public GalleryOverviewFragment_ViewBinding(final GalleryOverviewFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Each lookup throws when the id is missing or the view has another type, and names the field
    // in the message.
    target.galleryRecyclerView = Utils.findRequiredViewAsType(source, R.id.gallery_recycler, "field 'galleryRecyclerView'", RecyclerView.class);
    target.addMenuBtn = Utils.findRequiredViewAsType(source, R.id.btn_add_menu, "field 'addMenuBtn'", FloatingActionMenu.class);
    view = Utils.findRequiredView(source, R.id.btn_add_video, "field 'btnAddVideo' and method 'onClick'");
    target.btnAddVideo = Utils.castView(view, R.id.btn_add_video, "field 'btnAddVideo'", FloatingActionButton.class);
    addVideoView = view;
    // The debouncing listener forwards the tap to onClick and drops repeated taps that arrive in
    // quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_add_audio, "field 'btnAddAudio' and method 'onClick'");
    target.btnAddAudio = Utils.castView(view, R.id.btn_add_audio, "field 'btnAddAudio'", FloatingActionButton.class);
    addAudioView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_add_image, "field 'btnAddImage' and method 'onClick'");
    target.btnAddImage = Utils.castView(view, R.id.btn_add_image, "field 'btnAddImage'", FloatingActionButton.class);
    addImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_add_file, "field 'btnAddFile' and method 'onClick'");
    target.btnAddFile = Utils.castView(view, R.id.btn_add_file, "field 'btnAddFile'", FloatingActionButton.class);
    addFileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    GalleryOverviewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The target is cleared first, so the check above fails on any later call.
    this.target = null;

    target.galleryRecyclerView = null;
    target.addMenuBtn = null;
    target.btnAddVideo = null;
    target.btnAddAudio = null;
    target.btnAddImage = null;
    target.btnAddFile = null;

    // Listeners are removed before the stored views are dropped, so the buttons hold no reference
    // to the fragment.
    addVideoView.setOnClickListener(null);
    addVideoView = null;
    addAudioView.setOnClickListener(null);
    addAudioView = null;
    addImageView.setOnClickListener(null);
    addImageView = null;
    addFileView.setOnClickListener(null);
    addFileView = null;

    // The base binding is released last, after this class's own fields.
    super.unbind();
  }
}
