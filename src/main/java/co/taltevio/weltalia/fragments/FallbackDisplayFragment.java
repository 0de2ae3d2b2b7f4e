/*
 * Shows one file in a gallery pager page through a FallbackDisplayView, with a delete bar shown
 * only when the gallery actions support deleting that file's MIME type. newInstance stores the
 * presenter and actions in arguments. onCreate reads them back and gets the GalleryParent from the
 * parent fragment, which must be a GalleryParentProvider or creation throws. While the fragment is
 * started, a loaded document is passed to PackageManagerConfigurable to open in an external app. A
 * delete click reports the presenter to the gallery parent.
 */
package co.taltevio.weltalia.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.configurables.PackageManagerConfigurable;
import co.taltevio.weltalia.custom.GalleryActions;
import co.taltevio.weltalia.feature.preview.FallbackDisplayView;
import co.taltevio.weltalia.feature.preview.OnDocumentLoaded;
import co.taltevio.weltalia.interfaces.GalleryParent;
import co.taltevio.weltalia.interfaces.GalleryParentProvider;
import co.taltevio.weltalia.interfaces.ViewPagerItem;
import co.taltevio.weltalia.resource.FilePresenter;

public class FallbackDisplayFragment extends BaseFragment implements ViewPagerItem {

    /**
     * Argument keys: the presenter is stored as Serializable and the actions as Parcelable.
     */
    private static final String KEY_FILE_PRESENTER = "file presenter key";

    private static final String KEY_GALLERY_ACTIONS = "gallery actions key";

    @BindView(R.id.fallbackDisplayView)
    FallbackDisplayView fallbackDisplayView;

    @BindView(R.id.top_actions_container)
    LinearLayout topActionsContainer;

    private FilePresenter fallbackPresenter;
    private GalleryActions galleryActions;
    private GalleryParent galleryParent;

    /**
     * Use this factory, because onCreate reads both values from the arguments and would fail if
     * none were set.
     */
    public static FallbackDisplayFragment newInstance(FilePresenter presenter, GalleryActions galleryActions) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_FILE_PRESENTER, presenter);
        args.putParcelable(KEY_GALLERY_ACTIONS, galleryActions);
        FallbackDisplayFragment fragment = new FallbackDisplayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fallbackPresenter = (FilePresenter) getArguments().getSerializable(KEY_FILE_PRESENTER);
        galleryActions = getArguments().getParcelable(KEY_GALLERY_ACTIONS);
        // The parent fragment is already attached at this point, so the provider lookup can
        // succeed.
        initGalleryParent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, view);
        fallbackDisplayView.setPresenter(fallbackPresenter);
        //top action layout
        topActionsContainer.setVisibility(galleryActions != null
                && galleryActions.isActionSupported(GalleryActions.Action.DELETE, fallbackPresenter.getMimeType())
                ? View.VISIBLE : View.GONE);
        return view;
    }

    @OnClick(R.id.btn_delete)
    public void onDeleteClick() {
        galleryParent.onFilePresenterRemoved(fallbackPresenter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is set in onStart and removed in onStop, so only documents that finish
        // loading while the fragment is started open the external app.
        fallbackDisplayView.setOnDocumentLoaded(new OnDocumentLoaded() {
            @Override
            public void invoke(FilePresenter filePresenter, Uri uri) {
                PackageManagerConfigurable.INSTANCE.openExternalApp(filePresenter, uri);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        fallbackDisplayView.setOnDocumentLoaded(null);
    }

    /**
     * Initializes the reference to the {@link GalleryParent} provided by the parent fragment.
     */
    private void initGalleryParent() {
        if (getParentFragment() instanceof GalleryParentProvider) {
            galleryParent = ((GalleryParentProvider) getParentFragment()).provideGalleryParent();
        } else {
            throw new RuntimeException("Parent of FallbackDisplayFragment is not a GalleryParent.");
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_fallback_presenter;
    }

    @Override
    public boolean showToolbar() {
        return true;
    }
}
