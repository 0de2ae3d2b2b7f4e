/*
 * Connects the views of the inflated layout to VideoPlayerFragment's fields and sends clicks on
 * the delete, play, record and save buttons to its onClick. The constructor does all lookups at
 * once and fails on a missing or mistyped view; unbind reverses every assignment and listener and
 * may run only once.
 */
package co.taltevio.weltalia.fragments;

import android.support.annotation.UiThread;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.custom.views.MediaButton;
import co.taltevio.weltalia.custom.views.MediaProgressLayout;

public class VideoPlayerFragment_ViewBinding extends BaseFragment_ViewBinding {

    /**
     * Kept until unbind; null means the bindings were already cleared.
     */
    private VideoPlayerFragment target;

    /**
     * The four clickable views are kept so unbind can remove their click listeners.
     */
    private View btnDeleteView;
    private View btnPlayView;
    private View btnRecordView;
    private View btnSaveView;

    @UiThread
    public VideoPlayerFragment_ViewBinding(final VideoPlayerFragment target, View source) {
        super(target, source);

        this.target = target;

        View view;
        // Throws if the layout lacks this id; the description string names the field and method in
        // that error.
        view = Utils.findRequiredView(source, R.id.btn_delete, "field 'btnDelete' and method 'onClick'");
        target.btnDelete = Utils.castView(view, R.id.btn_delete, "field 'btnDelete'", ImageView.class);
        btnDeleteView = view;
        // The debouncing listener drops rapid repeat clicks before passing the view to onClick,
        // which switches on its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_play, "field 'btnPlay' and method 'onClick'");
        target.btnPlay = Utils.castView(view, R.id.btn_play, "field 'btnPlay'", MediaButton.class);
        btnPlayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_record, "field 'btnRecord' and method 'onClick'");
        target.btnRecord = Utils.castView(view, R.id.btn_record, "field 'btnRecord'", MediaButton.class);
        btnRecordView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_save, "field 'btnSave' and method 'onClick'");
        target.btnSave = Utils.castView(view, R.id.btn_save, "field 'btnSave'", ImageView.class);
        btnSaveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        // Views without click handling are only looked up and cast, failing the same way if absent
        // or of another type.
        target.llBottomActions = Utils.findRequiredViewAsType(source, R.id.ll_bottom_actions, "field 'llBottomActions'", LinearLayout.class);
        target.llTopActions = Utils.findRequiredViewAsType(source, R.id.top_actions_container, "field 'llTopActions'", LinearLayout.class);
        target.mediaProgressLayout = Utils.findRequiredViewAsType(source, R.id.media_progress_layout, "field 'mediaProgressLayout'", MediaProgressLayout.class);
        target.textureViewPlayer = Utils.findRequiredViewAsType(source, R.id.texture_view_player, "field 'textureViewPlayer'", TextureView.class);
        target.textureViewPreview = Utils.findRequiredViewAsType(source, R.id.texture_view_preview, "field 'textureViewPreview'", TextureView.class);
    }

    @Override
    public void unbind() {
        VideoPlayerFragment target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;


        // Fields are nulled so the fragment holds no views after its view is destroyed.
        target.btnDelete = null;
        target.btnPlay = null;
        target.btnRecord = null;
        target.btnSave = null;
        target.llBottomActions = null;
        target.llTopActions = null;
        target.mediaProgressLayout = null;
        target.textureViewPlayer = null;
        target.textureViewPreview = null;

        // Listeners are removed so the views no longer reference the fragment.
        btnDeleteView.setOnClickListener(null);
        btnDeleteView = null;
        btnPlayView.setOnClickListener(null);
        btnPlayView = null;
        btnRecordView.setOnClickListener(null);
        btnRecordView = null;
        btnSaveView.setOnClickListener(null);
        btnSaveView = null;

        // The base class clears its own bindings last.
        super.unbind();
    }
}
