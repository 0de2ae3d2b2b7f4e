/*
 * Shows one image in a gallery pager and offers delete, save, crop, OCR and barcode actions on it.
 * newInstance packs the presenter, the action set and a temporary-image flag into the arguments,
 * and onCreate reads them back. onCreate also resolves the GalleryParent, which onClick needs
 * because it forwards every action there. onCreateView binds the views and, when a presenter is
 * present, shows the image and chooses which buttons and bars are visible. Tapping the image hides
 * both bars or brings back the non-empty ones.
 */
package co.taltevio.weltalia.fragments;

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
import co.taltevio.weltalia.custom.GalleryActions;
import co.taltevio.weltalia.custom.views.PresenterImageView;
import co.taltevio.weltalia.interfaces.GalleryParent;
import co.taltevio.weltalia.interfaces.GalleryParentProvider;
import co.taltevio.weltalia.interfaces.ViewPagerItem;
import co.taltevio.weltalia.resource.FilePresenter;

public class ImageDisplayFragment extends BaseFragment implements ViewPagerItem {
    public static final String TAG = "image displayPresenter tag";
    /**
     * Stored with putSerializable, so the presenter passed to newInstance must be Serializable.
     */
    public static final String KEY_FILE_PRESENTER = "file presenter key";
    /**
     * Stored with putParcelable, so GalleryActions travels as a Parcelable.
     */
    private static final String KEY_GALLERY_ACTIONS = "gallery actions key";
    private static final String KEY_IS_TMP_IMAGE = "is temporary key";

    @BindView(R.id.photo_view)
    PresenterImageView photoView;
    @BindView(R.id.btn_delete)
    PresenterImageView btnDelete;
    @BindView(R.id.btn_save)
    PresenterImageView btnSave;
    @BindView(R.id.top_actions_container)
    LinearLayout topActionsContainer;
    @BindView(R.id.btn_crop)
    PresenterImageView btnCrop;
    @BindView(R.id.btn_ocr)
    PresenterImageView btnOcr;
    @BindView(R.id.btn_barcode)
    PresenterImageView btnBarcode;
    @BindView(R.id.ll_bottom_actions)
    LinearLayout bottomActionsContainer;

    /**
     * True when delete and save are both GONE. Set in initActionsVisibility and read by the image
     * tap toggle, so an empty top bar stays hidden.
     */
    private boolean topActionsEmpty;
    private boolean bottomActionsEmpty;

    private GalleryParent galleryParent;
    private FilePresenter filePresenter;
    private GalleryActions galleryActions;
    private boolean isTmpImage;

    /**
     * Inputs go into the arguments Bundle rather than fields. That way onCreate can read them
     * again when the system recreates the fragment.
     */
    public static ImageDisplayFragment newInstance(FilePresenter filePresenter,
                                                   GalleryActions galleryActions,
                                                   boolean isTmpImage) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_FILE_PRESENTER, filePresenter);
        args.putParcelable(KEY_GALLERY_ACTIONS, galleryActions);
        args.putBoolean(KEY_IS_TMP_IMAGE, isTmpImage);

        ImageDisplayFragment fragment = new ImageDisplayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.GalleryDialogTheme);
        // Relies on the arguments set by newInstance. If the fragment is created any other way,
        // getArguments() is null and this line throws NullPointerException.
        filePresenter = (FilePresenter) getArguments().getSerializable(KEY_FILE_PRESENTER);
        galleryActions = getArguments().getParcelable(KEY_GALLERY_ACTIONS);
        isTmpImage = getArguments().getBoolean(KEY_IS_TMP_IMAGE);

        // Resolved once at creation, so a host that provides no GalleryParent fails here rather
        // than at the first button click.
        initGalleryParent();
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, view);

        // With a null presenter, nothing is shown and the button visibility stays as the layout
        // defines it. Both empty flags then keep their default false.
        if (filePresenter != null) {
            photoView.setPresenter(filePresenter);
            initActionsVisibility();
        }

        photoView.setOnClickListener(imageClickListener);

        return view;
    }

    /**
     * Every button passes this fragment's presenter to galleryParent. The save action also passes
     * the fixed string "item:add".
     */
    @OnClick({R.id.btn_delete, R.id.btn_save, R.id.btn_crop, R.id.btn_ocr, R.id.btn_barcode})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_delete:
                galleryParent.onFilePresenterRemoved(filePresenter);
                break;
            case R.id.btn_save:
                galleryParent.onSaveClick(filePresenter, "item:add");
                break;
            case R.id.btn_crop:
                galleryParent.onCropFinished(filePresenter);
                break;
            case R.id.btn_ocr:
                galleryParent.onOcrFinished(filePresenter);
                break;
            case R.id.btn_barcode:
                galleryParent.onBarcodeScanSelected(filePresenter);
                break;
        }
    }

    /**
     * Each of delete, crop, OCR and barcode is visible only if galleryActions reports that action
     * supported for the presenter's MIME type, so a null galleryActions hides all four. Delete is
     * also hidden for a temporary image, and save is visible only for one. Example: a temporary
     * image with only CROP supported shows save and crop and hides delete, OCR and barcode, so
     * neither bar is empty.
     */
    private void initActionsVisibility() {
        btnDelete.setVisibility(galleryActions != null && galleryActions
                .isActionSupported(GalleryActions.Action.DELETE, filePresenter.getMimeType()) && !isTmpImage ? View.VISIBLE : View.GONE);

        btnSave.setVisibility(isTmpImage ? View.VISIBLE : View.GONE);

        btnCrop.setVisibility(galleryActions != null && galleryActions
                .isActionSupported(GalleryActions.Action.CROP, filePresenter.getMimeType()) ? View.VISIBLE : View.GONE);

        btnOcr.setVisibility(galleryActions != null && galleryActions
                .isActionSupported(GalleryActions.Action.OCR, filePresenter.getMimeType()) ? View.VISIBLE: View.GONE);

        btnBarcode.setVisibility(galleryActions != null && galleryActions
                .isActionSupported(GalleryActions.Action.BARCODE, filePresenter.getMimeType()) ? View.VISIBLE: View.GONE);

        // Derived from the visibilities just set: a bar counts as empty when all of its buttons
        // are GONE.
        topActionsEmpty = btnDelete.getVisibility() == View.GONE && btnSave.getVisibility() == View.GONE;
        bottomActionsEmpty = btnCrop.getVisibility() == View.GONE &&
                btnOcr.getVisibility() == View.GONE && btnBarcode.getVisibility() == View.GONE;

        bottomActionsContainer.setVisibility(bottomActionsEmpty ? View.GONE : View.VISIBLE);
        topActionsContainer.setVisibility(topActionsEmpty ? View.GONE  : View.VISIBLE);
    }

    /**
     * Looks for a GalleryParentProvider first in the parent fragment, then in the hosting
     * activity. If neither is one, it throws, so this fragment must be hosted by such a provider.
     */
    private void initGalleryParent() {
        if (getParentFragment() instanceof GalleryParentProvider) {
            galleryParent = ((GalleryParentProvider) getParentFragment()).provideGalleryParent();
        } else if (getActivity() instanceof GalleryParentProvider) {
            galleryParent = ((GalleryParentProvider) getActivity()).provideGalleryParent();
        } else {
            throw new RuntimeException("Parent of ImageDisplayFragment is not a GalleryParent.");
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_image_display;
    }

    @Override
    public boolean showToolbar() {
        return false;
    }

    /**
     * Kept in a field so onCreateView can attach it. It reads the empty flags that
     * initActionsVisibility computed.
     */
    private final View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            animateLayout();
        }

        private void animateLayout() {
            // The bottom bar alone decides the direction. If it is visible, both bars are hidden;
            // otherwise each bar is restored unless it is empty. With an empty bottom bar, every
            // tap takes the restore branch and leaves the top bar shown.
            if (bottomActionsContainer.getVisibility() == View.VISIBLE) {
                bottomActionsContainer.setVisibility(View.GONE);
                topActionsContainer.setVisibility(View.GONE);
                return;
            }
            bottomActionsContainer.setVisibility(bottomActionsEmpty ? View.GONE : View.VISIBLE);
            topActionsContainer.setVisibility(topActionsEmpty ?  View.GONE : View.VISIBLE);
        }
    };
}
