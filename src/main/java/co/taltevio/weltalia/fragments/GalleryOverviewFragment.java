/*
 * Shows the files exposed by a parent fragment's adapter in a three-column grid, with a floating
 * menu whose buttons ask that parent to add a video, audio, image or any file. onCreate reads the
 * arguments stored by newInstance. onCreateView then requires the parent fragment to implement
 * GalleryParent and keeps it for all later calls. Tapping a grid cell, or restoring the initial
 * index, forwards the file presenter and its position to the parent, and each menu button forwards
 * its request there too. Which buttons appear is derived from the add-action strings passed in.
 */
package co.taltevio.weltalia.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.adapters.GalleryAdapter;
import co.taltevio.weltalia.interfaces.GalleryParent;
import co.taltevio.weltalia.resource.FilePresenter;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import in.lannorel.st.rhinowrappers.annotations.CustomWrap;

import java.util.ArrayList;
import java.util.List;

/**
 * Class name: GalleryOverviewFragment
 * Class description:
 * <p>
 * Shows files (image, audio, video etc.) in a three column grid.
 * A floating action menu offers buttons for adding new files.
 */
@CustomWrap(inherit = true)
public class GalleryOverviewFragment extends BaseFragment
        implements GalleryAdapter.ItemClickListener {

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String KEY_INDEX = "index key";
    private static final String KEY_ADD_ACTIONS = "add_action";

    /**
     * Event names this fragment adds to its event list in addOwnEvents.
     */
    public static final String EVENT_ITEM_ADD = "item:add";
    public static final String EVENT_ITEM_DELETE = "item:delete";
    public static final String EVENT_ITEM_CROP = "item:crop";
    public static final String EVENT_ITEM_OCR_SELECTED = "item:ocr:selected";

    @BindView(R.id.gallery_recycler)
    RecyclerView galleryRecyclerView;

    @BindView(R.id.btn_add_menu)
    FloatingActionMenu addMenuBtn;

    @BindView(R.id.btn_add_video)
    FloatingActionButton btnAddVideo;

    @BindView(R.id.btn_add_audio)
    FloatingActionButton btnAddAudio;

    @BindView(R.id.btn_add_image)
    FloatingActionButton btnAddImage;

    @BindView(R.id.btn_add_file)
    FloatingActionButton btnAddFile;

    private GalleryParent galleryParent;
    /**
     * Position to select once the grid is built; -1 means no initial selection.
     */
    private int initialIndex;
    private boolean addMenuEnabled = false;
    private ArrayList<String> addActions;

    /**
     * Stores both values in the arguments bundle that onCreate reads back.
     */
    public static GalleryOverviewFragment newInstance(ArrayList<String> addActions, int selectedIndex) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_ADD_ACTIONS, addActions);
        args.putInt(KEY_INDEX, selectedIndex);

        GalleryOverviewFragment fragment = new GalleryOverviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addActions = (ArrayList<String>) getArguments().getSerializable(KEY_ADD_ACTIONS);
        // A missing index falls back to -1, so no item is selected; the menu is enabled only for a
        // non-null, non-empty action list.
        initialIndex = getArguments().getInt(KEY_INDEX, -1);
        addMenuEnabled = addActions != null && addActions.size() > 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, view);

        // The parent check runs after binding and before any presenter is shown, since every click
        // and selection goes through galleryParent.
        if (!(getParentFragment() instanceof GalleryParent)) {
            throw new IllegalStateException("The parent fragment needs to implement GalleryFragmentListener!");
        }
        galleryParent = (GalleryParent) getParentFragment();

        // Without a parent adapter the grid stays empty here and is filled only when
        // showPresenters is called later.
        if (galleryParent.getAdapter() != null) {
            showPresenters();
        }

        // The whole menu is hidden when no add actions were given; otherwise only the buttons
        // matched by the actions are made visible.
        addMenuBtn.setVisibility(addMenuEnabled ? View.VISIBLE : View.GONE);
        setMenuItemsVisibility();

        return view;
    }

    @OnClick({ R.id.btn_add_video, R.id.btn_add_audio, R.id.btn_add_image, R.id.btn_add_file})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add_video:
                galleryParent.onVideoRequested();
                break;

            case R.id.btn_add_audio:
                galleryParent.onAudioRequested();
                break;

            case R.id.btn_add_image:
                galleryParent.onImageRequested();
                break;

            case R.id.btn_add_file:
                galleryParent.onFileRequested("*/*");
                break;
        }

        // Each handled button closes the menu after the parent has received the request.
        addMenuBtn.close(true);
    }

    /**
     * Wraps the parent's adapter in a new GalleryAdapter on each call and, when an initial index
     * was given, selects that item at once; for example, index 2 sends the adapter's third item
     * and position 2 to the parent.
     */
    public void showPresenters() {
        GalleryAdapter mAdapter = new GalleryAdapter(galleryParent.getAdapter());
        galleryRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        galleryRecyclerView.setAdapter(mAdapter);
        mAdapter.setItemClickListener(this);

        if (initialIndex != -1) {
            FilePresenter presenter = (FilePresenter) galleryParent.getAdapter().getItem(initialIndex);
            onItemSelected(presenter, initialIndex);
        }
    }

    @Override
    public void onItemSelected(final FilePresenter filePresenter, int position) {
        // Does nothing until onCreateView has found the parent; otherwise the parent gets the
        // presenter and the menu is closed.
        if (galleryParent != null) {
            galleryParent.onFilePresenterSelected(filePresenter, position);
            addMenuBtn.close(false);
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_gallery_overview;
    }

    @Override
    protected void addOwnEvents(@NonNull List<String> events) {
        super.addOwnEvents(events);
        events.add(EVENT_ITEM_ADD);
        events.add(EVENT_ITEM_DELETE);
        events.add(EVENT_ITEM_CROP);
        events.add(EVENT_ITEM_OCR_SELECTED);
    }

    /**
     * Only makes buttons visible and never hides them. "add" shows all four buttons; a prefix of
     * add:image, add:video or add:audio shows that one button; any other string shows the file
     * button, so ["add:image/png", "add:pdf"] shows the image and file buttons.
     */
    private void setMenuItemsVisibility() {
        if (addActions == null) {
            return;
        }
        for (String action : addActions) {
            if ("add".equals(action)) {
                btnAddAudio.setVisibility(View.VISIBLE);
                btnAddImage.setVisibility(View.VISIBLE);
                btnAddVideo.setVisibility(View.VISIBLE);
                btnAddFile.setVisibility(View.VISIBLE);
            } else if (action.startsWith("add:image")) {
                btnAddImage.setVisibility(View.VISIBLE);
            } else if (action.startsWith("add:video")) {
                btnAddVideo.setVisibility(View.VISIBLE);
            } else if (action.startsWith("add:audio")) {
                btnAddAudio.setVisibility(View.VISIBLE);
            } else {
                btnAddFile.setVisibility(View.VISIBLE);
            }
        }
    }
}
