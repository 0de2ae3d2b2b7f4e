/*
 * Hosts a scriptable media gallery: a config object chosen by scripts picks one of three modes
 * (list, single item, add item), and the fragment mounts the matching child fragments into the
 * gallery container. Child fragments call back through the GalleryParent methods. Most callbacks
 * first tell the GalleryStateDelegate about the transition, then open a child fragment or fire a
 * named script event. Files picked through the system chooser, and images returned from the crop
 * activity, come back through onActivityResult. Barcode scanning loads a bitmap according to the
 * presenter's origin, decodes it on a single background thread and reports the first result as an
 * event. config must be set before the view is first created, and galleryActions and header/footer
 * before the children that read them are built.
 */
package co.taltevio.weltalia.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.View;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.activities.CropActivity;
import co.taltevio.weltalia.configurables.DatabaseConfigurable;
import co.taltevio.weltalia.custom.GalleryActions;
import co.taltevio.weltalia.delegates.GalleryStateDelegate;
import co.taltevio.weltalia.feature.images.BitmapProvider;
import co.taltevio.weltalia.feature.images.BitmapProviderImpl;
import co.taltevio.weltalia.fields.Field;
import co.taltevio.weltalia.helpers.BarcodeHelper;
import co.taltevio.weltalia.helpers.FileHelper;
import co.taltevio.weltalia.interfaces.GalleryParent;
import co.taltevio.weltalia.interfaces.js.ListItemAdapter;
import co.taltevio.weltalia.resource.FilePresenter;
import co.taltevio.weltalia.resource.FilePresenterFactory;
import co.taltevio.weltalia.resource.Origin;
import co.taltevio.weltalia.resource.data.DatabasePresenterData;
import co.taltevio.weltalia.resource.data.FilePresenterData;
import co.taltevio.weltalia.resource.data.RemotePresenterData;

import com.couchbase.lite.Attachment;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import in.lannorel.st.rhinowrappers.annotations.CustomWrap;
import in.lannorel.st.rhinowrappers.annotations.ExposeToJs;

import io.reactivex.observers.DisposableSingleObserver;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.mozilla.javascript.NativeObject;

import timber.log.Timber;

@Deprecated
@CustomWrap(inherit = true)
public class GalleryFragment extends BaseFragment implements GalleryParent {
    /**
     * Config key whose value must equal one of the MODE_ strings; any other value, including a
     * missing key, makes showInitialState throw.
     */
    public static final String KEY_GALLERY_MODE = "mode";

    /**
     * Config key holding an Integer item position: required in show_item mode, and in gallery mode
     * it opens the overview straight on that item.
     */
    private static final String KEY_INITIAL_INDEX = "index";
    /**
     * Config key holding a list of MIME type strings: required and non-empty in add_item mode,
     * optional in gallery mode, where a non-empty list starts the add flow at once.
     */
    private static final String KEY_MIME_TYPES = "mime_types";

    /**
     * Property names reported to scripts through addOwnProperties.
     */
    private static final String PROPERTY_GALLERY_ACTIONS = "galleryActions";
    private static final String PROPERTY_CONFIG = "config";

    public static final String MODE_GALLERY = "gallery";
    public static final String MODE_ADD_ITEM = "add_item";
    public static final String MODE_SHOW_ITEM = "show_item";

    /**
     * Event names passed to jsTriggerEvent; onSaveClick fires whichever of these the crop activity
     * hands back as the last action.
     */
    public static final String EVENT_ITEM_ADD = "item:add";
    public static final String EVENT_ITEM_DELETE = "item:delete";
    public static final String EVENT_ITEM_CROP = "item:crop";
    public static final String EVENT_ITEM_CROP_SELECTED = "item:crop:selected";
    public static final String EVENT_ITEM_OCR_SELECTED = "item:ocr:selected";
    public static final String EVENT_ITEM_BARCODE_SELECTED = "item:barcode:selected";
    public static final String EVENT_ITEM_OCR = "add:ocr";
    public static final String EVENT_ITEM_BARCODE_RESULT = "item:barcode:result";

    /**
     * Request codes that let onActivityResult tell a chooser result from a crop result.
     */
    private static final int REQUEST_FILE = 11;
    private static final int REQUEST_CROP = 14;

    public static final int DELAY_MILLIS = 1000;

    public static final String TAG_GALLERY_OVERVIEW_FRAGMENT = "gallery overview fragment";
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * delayed dismissals run on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Last dialog fragment opened by a request or selection callback; opening another overwrites
     * this reference without dismissing the earlier one.
     */
    private DialogFragment currentFragment;

    private NativeObject config;

    /**
     * One worker thread, so barcode scans run one at a time in submission order.
     */
    private Executor backgroundExecutor = Executors.newSingleThreadExecutor();
    private GalleryOverviewFragment galleryOverviewFragment;
    private ListItemAdapter jsAdapter;
    private GalleryActions galleryActions;

    private BitmapProvider bitmapProvider;
    /**
     * Header and footer are cached so initializeGallery can apply them to an overview created
     * after they were set.
     */
    private Field headerField;
    private Field footerField;
    /**
     * Read from config in showInitialState; stays null when the fragment is restored rather than
     * created fresh.
     */
    private String modeName;
    private List<String> mimeTypes;
    /**
     * Set only by the three initialize methods, so it is null until showInitialState has run.
     */
    private GalleryStateDelegate stateDelegate;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Timber.w("GalleryCard is deprecated and should not be used. You should instead use GridCard, CarouselField and/or RecorderCard.");

        bitmapProvider = new BitmapProviderImpl(getActivity());

        // On recreation, or on a return from the back stack, the child fragments are kept by the
        // fragment manager, so only the overview reference is looked up again. showInitialState is
        // not repeated, which leaves modeName, mimeTypes and stateDelegate unset after a restore.
        if (savedInstanceState == null && getChildFragmentManager().getFragments().isEmpty()) {
            showInitialState();
        } else {
            Fragment fragment = getChildFragmentManager().findFragmentByTag(TAG_GALLERY_OVERVIEW_FRAGMENT);
            if (fragment instanceof GalleryOverviewFragment) {
                galleryOverviewFragment = (GalleryOverviewFragment) fragment;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The delegate consumes back presses that only change its internal state; the base
        // fragment handles the press only when the delegate returns false or has not been set.
        if (stateDelegate == null || !stateDelegate.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void dismissWithDelay(final DialogFragment fragment) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Allowing state loss keeps the dismissal from failing if the host state is saved
                // during the one-second wait.
                fragment.dismissAllowingStateLoss();
            }
        }, DELAY_MILLIS);
    }

    @Override
    public void onVideoPresenterAdded(FilePresenter filePresenter) {
        // The delegate is updated before the event fires, so script handlers see the new state.
        stateDelegate.onVideoPresenterAdded();
        jsTriggerEvent(EVENT_ITEM_ADD, filePresenter);
    }

    @Override
    public void dismissCurrentFragment() {
        if (currentFragment != null) {
            currentFragment.dismissAllowingStateLoss();
            currentFragment = null;
        }
    }

    @Override
    public void onFilePresenterSelected(FilePresenter filePresenter, int clickedPosition) {
        stateDelegate.onFilePresenterSelected();
        // The details fragment gets the clicked position rather than the presenter and is stacked
        // on top of the overview in the container.
        currentFragment = FilePresenterDetailsFragment.newInstance(clickedPosition, galleryActions);
        getChildFragmentManager().beginTransaction()
                .add(R.id.gallery_container, currentFragment, "file presenter details tag")
                .commitAllowingStateLoss();
    }

    @Override
    public void onImagePresenterAdded(FilePresenter filePresenter) {
        stateDelegate.onImagePresenterAdded();
        currentFragment = ImageDisplayFragment.newInstance(filePresenter, galleryActions, true);
        getChildFragmentManager().beginTransaction()
                .add(R.id.gallery_container, currentFragment, "file presenter details tag")
                .commitAllowingStateLoss();
    }

    @Override
    public void onFilePresenterRemoved(FilePresenter filePresenter) {
        // Removal first steps back one state, closing the details view, then reports the removed
        // presenter.
        onBackPressed();
        jsTriggerEvent(EVENT_ITEM_DELETE, filePresenter);
    }

    @Override
    public void onFileAdded(FilePresenter filePresenter) {
        stateDelegate.onFileAdded();
        jsTriggerEvent(EVENT_ITEM_ADD, filePresenter);
    }

    @Override
    public void onImageRequested() {
        stateDelegate.onImageRequested();
        // The MIME type comes from the add actions, e.g. "add:image/png" yields "image/png"; the
        // camera is added without a container id, as the video player is.
        currentFragment = CameraFragment.newInstance(getActionMimeType("image"));
        getChildFragmentManager().beginTransaction()
                .add(currentFragment, "camera tag")
                .commitAllowingStateLoss();
    }

    @Override
    public void onAudioRequested() {
        stateDelegate.onAudioRequested();
        currentFragment = AudioPlayerFragment.newInstance(null, galleryActions);
        getChildFragmentManager().beginTransaction()
                .add(R.id.gallery_container, currentFragment, "audio player tag")
                .commitAllowingStateLoss();
    }

    @Override
    public void onFileRequested(String mimeType) {
        // The system content chooser is used here with no delegate call; the picked file arrives
        // in onActivityResult under REQUEST_FILE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType);
        startActivityForResult(intent, REQUEST_FILE);
    }

    @Override
    public void onVideoRequested() {
        stateDelegate.onVideoRequested();
        currentFragment = VideoPlayerFragment.newInstance(null, galleryActions);
        getChildFragmentManager().beginTransaction()
                .add(currentFragment, "video player tag")
                .commitAllowingStateLoss();
    }

    @Override
    public boolean isShowItemMode() {
        return MODE_SHOW_ITEM.equals(modeName);
    }

    @Override
    public void backPressed() {
        onBackPressed();
    }

    @Override
    public void onBarcodeScanSelected(FilePresenter filePresenter) {
        jsTriggerEvent(EVENT_ITEM_BARCODE_SELECTED, filePresenter);
        // The selection event fires before scanning starts; the result event follows later from
        // the background thread.
        scanBarcode(filePresenter);
    }

    @Override
    public void onOcrFinished(FilePresenter filePresenter) {
        // OCR reuses the crop activity but passes EVENT_ITEM_OCR as the action, so onSaveClick
        // later reports the result under that event.
        startActivityForResult(CropActivity.newInstance(getContext(), filePresenter, galleryActions,
                EVENT_ITEM_OCR), REQUEST_CROP);
    }

    @Override
    public void onBarcodeScanned(String barcodeValue) {
        // barcodeValue is null when nothing was detected; scans call this from the executor
        // thread, so the event is triggered off the main thread.
        jsTriggerEvent(EVENT_ITEM_BARCODE_RESULT, barcodeValue);
    }

    @Override
    @ExposeToJs
    public ListItemAdapter getAdapter() {
        return jsAdapter;
    }

    @ExposeToJs
    public void setAdapter(ListItemAdapter adapter) {
        this.jsAdapter = adapter;

        // Before the overview exists the adapter is only stored; otherwise the overview redraws
        // its items from the new adapter.
        if (galleryOverviewFragment != null) {
            galleryOverviewFragment.showPresenters();
        }
    }

    @Override
    public void onSaveClick(FilePresenter filePresenter, String lastAction) {
        if (stateDelegate != null) {
            stateDelegate.onSaveClick();
        }
        // lastAction is used directly as the event name, so callers must pass one of the event
        // constants.
        jsTriggerEvent(lastAction, filePresenter);
    }

    @Override
    public void onAudioPresenterAdded(FilePresenter filePresenter) {
        stateDelegate.onAudioPresenterAdded();
        jsTriggerEvent(EVENT_ITEM_ADD, filePresenter);
    }

    @Override
    public void onCropFinished(FilePresenter filePresenter) {
        startActivityForResult(CropActivity.newInstance(getContext(), filePresenter, galleryActions,
                EVENT_ITEM_CROP), REQUEST_CROP);
    }

    @ExposeToJs
    public NativeObject getConfig() {
        return config;
    }

    @ExposeToJs
    public void setConfig(NativeObject config) {
        this.config = config;
    }

    @ExposeToJs
    public void setGalleryActions(List<String> actions) {
        // Replaces the whole actions object; child fragments built earlier keep the instance they
        // were given.
        galleryActions = new GalleryActions(actions);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_FILE) {
                // The picked content is checked against the allowed types before it is copied.
                if (isValidMimeType(data.getData())) {
                    // The content is copied into a local file, then routed through onFileAdded as
                    // if a child fragment had added it.
                    File file = FileHelper.saveContentFile(getContext().getContentResolver(), data.getData());
                    onFileAdded(FilePresenterFactory.createFromFile(file));
                } else {
                    Timber.e("Invalid file type selected. App doesn't support adding %s ", getContext().getContentResolver().getType(data.getData()));
                }
            } else if (requestCode == REQUEST_CROP) {
                if (requestCode == REQUEST_CROP) {
                    // The extra keys must match those the crop activity writes into its result
                    // intent.
                    FilePresenter filePresenter = (FilePresenter) data.getSerializableExtra("cropped file presenter");
                    onSaveClick(filePresenter, data.getStringExtra("last action"));
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    protected void addOwnEvents(@NonNull List<String> events) {
        super.addOwnEvents(events);
        events.add(EVENT_ITEM_ADD);
        events.add(EVENT_ITEM_DELETE);
        events.add(EVENT_ITEM_CROP);
        events.add(EVENT_ITEM_CROP_SELECTED);
        events.add(EVENT_ITEM_OCR_SELECTED);
        events.add(EVENT_ITEM_BARCODE_SELECTED);
        events.add(EVENT_ITEM_BARCODE_RESULT);
    }

    @Override
    protected void addOwnProperties(@NonNull List<String> properties) {
        super.addOwnProperties(properties);
        properties.add(PROPERTY_GALLERY_ACTIONS);
        properties.add(PROPERTY_CONFIG);
    }

    private String getActionMimeType(String mimePrefix) {
        for (String action : filterAddActions()) {
            if (action.equals("add")) {
                return mimePrefix + "/*";
            } else if (action.startsWith("add:") && action.contains(mimePrefix)) {
                // Takes the text after the first colon, e.g. "add:image/png" gives "image/png".
                return action.split(":")[1];
            }
        }

        return "";
    }

    private void showInitialState() {
        if (config == null) {
            throw new IllegalStateException("GalleryCard initial state is not set! Use 'config' property");
        }

        // The value is cast to String, so a non-string mode throws ClassCastException instead of
        // the unsupported-mode error.
        modeName = (String) config.get(KEY_GALLERY_MODE);
        if (MODE_GALLERY.equals(modeName)) {
            initializeGallery();
        } else if (MODE_SHOW_ITEM.equals(modeName)) {
            initializeShowItem();
        } else if (MODE_ADD_ITEM.equals(modeName)) {
            initializeAddItem();
        } else {
            throw new UnsupportedOperationException(
                    String.format("Gallery config %s is not supported!", modeName));
        }
    }

    private void initializeGallery() {
        // -1 tells the overview that no item should be opened at start.
        int itemIndex = -1;
        // When an index is given, any mime_types entry is ignored and the add flow is not started.
        if (config.containsKey(KEY_INITIAL_INDEX)) {
            stateDelegate = new GalleryStateDelegate(this, GalleryFragment.State.GALLERY_MODE_SHOW_ITEM);
            itemIndex = (Integer) config.get(KEY_INITIAL_INDEX);
        } else {
            if (config.containsKey(KEY_MIME_TYPES)) {
                mimeTypes = (List<String>) config.get(KEY_MIME_TYPES);
                stateDelegate = new GalleryStateDelegate(this, GalleryFragment.State.GALLERY_MODE_LIST);
            } else {
                stateDelegate = new GalleryStateDelegate(this, GalleryFragment.State.GALLERY_MODE_LIST);
            }
        }
        // replace removes any fragment already in the container before the overview is shown.
        galleryOverviewFragment = GalleryOverviewFragment.newInstance(filterAddActions(), itemIndex);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.gallery_container, galleryOverviewFragment, TAG_GALLERY_OVERVIEW_FRAGMENT)
                .commitAllowingStateLoss();

        // The transaction is only scheduled, so these calls reach the overview before it is
        // attached to the activity.
        galleryOverviewFragment.setHeader(headerField);
        galleryOverviewFragment.setFooter(footerField);

        // With a non-empty type list, the add flow opens on top of the freshly created overview.
        if (mimeTypes != null && mimeTypes.size() > 0) {
            openAddFragment();
        }
    }

    @Override
    public void setHeader(Field header) {
        // Stored even when no overview exists yet, so initializeGallery can apply it later.
        headerField = header;

        if (galleryOverviewFragment != null) {
            galleryOverviewFragment.setHeader(header);
        }
    }

    @Override
    public void setFooter(Field footer) {
        footerField = footer;

        if (galleryOverviewFragment != null) {
            galleryOverviewFragment.setFooter(footer);
        }

    }

    private void initializeShowItem() {
        // The delegate is created before the index check, so it is set even when the method then
        // throws.
        stateDelegate = new GalleryStateDelegate(this, GalleryFragment.State.ITEM_MODE_SHOW_ITEM);
        if (!config.containsKey(KEY_INITIAL_INDEX)) {
            throw new IllegalStateException(
                    String.format("Gallery config: show_item, must contain '%s' key!", KEY_INITIAL_INDEX));
        }
        FilePresenterDetailsFragment filePresenterDetailsFragment = FilePresenterDetailsFragment
                .newInstance((Integer) config.get(KEY_INITIAL_INDEX), galleryActions);
        getChildFragmentManager().beginTransaction()
                .add(R.id.gallery_container, filePresenterDetailsFragment, "file presenter details tag")
                .commitAllowingStateLoss();
    }

    private boolean isValidMimeType(Uri fileUri) {
        GalleryActions galleryActions;
        // In add_item mode the allowed types come from the config list; in the other modes they
        // come from the script's add actions.
        if (MODE_ADD_ITEM.equals(modeName)) {
            List<String> mappedActions = createAddActions(mimeTypes);
            galleryActions = new GalleryActions(mappedActions);
        } else {
            galleryActions = new GalleryActions(filterAddActions());
        }

        // ContentResolver.getType returns null when the provider reports no type; that value is
        // passed on to the support check.
        String fileType = getContext().getContentResolver().getType(fileUri);
        return galleryActions.isActionSupported(GalleryActions.Action.ADD, fileType);
    }

    private List<String> createAddActions(List<String> mimeTypes) {
        List<String> actions = new ArrayList<>();
        for (String mimeType : mimeTypes) {
            // Builds the same shape the script uses, e.g. ["image/png"] becomes ["add:image/png"].
            actions.add("add:" + mimeType);
        }

        return actions;
    }

    private void initializeAddItem() {
        stateDelegate = new GalleryStateDelegate(this, GalleryFragment.State.ADD_MODE_ADD_ITEM);
        if (!config.containsKey(KEY_MIME_TYPES)) {
            throw new IllegalStateException(
                    String.format("Gallery config: add_item, must contain '%s' key!", KEY_MIME_TYPES));
        }
        mimeTypes = (List<String>) config.get(KEY_MIME_TYPES);
        // Without this check, an empty list would fall through to the generic chooser in
        // openAddFragment.
        if (mimeTypes.isEmpty()) {
            throw new IllegalStateException("Gallery config: add_item, has empty mime type list");
        }
        openAddFragment();
    }

    private void openAddFragment() {
        // A single type picks a dedicated recorder by prefix, e.g. "audio/mp4" opens the audio
        // fragment. Any other single type, or more than one type, goes to the chooser, and
        // isValidMimeType filters the result afterwards.
        if (mimeTypes.size() == 1) {
            String mimeType = mimeTypes.get(0);

            if (mimeType.startsWith("image/")) {
                onImageRequested();
            } else if (mimeType.startsWith("audio/")) {
                onAudioRequested();
            } else if (mimeType.startsWith("video/")) {
                onVideoRequested();
            } else {
                onFileRequested(mimeType);
            }
        } else {
            onFileRequested("*/*");
        }
    }

    private void scanBarcode(FilePresenter filePresenter) {
        if (Origin.FILE == filePresenter.getOrigin()) {
            scanFileBarcode(filePresenter);
        } else if (Origin.DATABASE == filePresenter.getOrigin()) {
            // Failures in the database lookup, including a bad attachment URL, are only logged and
            // produce no result event.
            try {
                DatabasePresenterData presenterData = (DatabasePresenterData) filePresenter.getPresenterData();
                scanBarcode(DatabaseConfigurable.INSTANCE.getActiveDbModule()
                        .getAttachment(presenterData.documentId(), presenterData.attachmentId()));
            } catch (Exception e) {
                Timber.e(e);
            }
        } else if (Origin.REMOTE == filePresenter.getOrigin()) {
            scanBarcode((RemotePresenterData) filePresenter.getPresenterData());
        } else {
            // Origins other than file, database and remote are rejected.
            throw new UnsupportedOperationException("Barcode scanning is not supported for this origin: " + filePresenter.getOrigin());
        }
    }

    private void scanFileBarcode(FilePresenter filePresenter) {
        FilePresenterData data = (FilePresenterData) filePresenter.getPresenterData();
        // The bitmap is decoded on the calling thread; only detection runs on the executor.
        Bitmap bitmap = BitmapFactory.decodeFile(data.filePath());
        backgroundExecutor.execute(new BarcodeScanRunnable(bitmap));
    }

    private ArrayList<String> filterAddActions() {
        ArrayList<String> result = new ArrayList<>();
        // Keeps the bare "add" and "add:" entries in their original order; without actions the
        // list is empty.
        if (galleryActions != null && galleryActions.getActions() != null) {
            for (String action : galleryActions.getActions()) {
                if (!"add".equals(action) && !action.startsWith("add:")) {
                    continue;
                }
                result.add(action);
            }
        }
        return result;
    }

    private void scanBarcode(Attachment attachment) throws URISyntaxException {
        // The attachment's content URL must be a file URL for this path conversion to work.
        File file = new File(attachment.getContentURL().toURI());
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        backgroundExecutor.execute(new BarcodeScanRunnable(bitmap));
    }

    private void scanBarcode(RemotePresenterData presenterData) {
        // The activity check guards the remote load; without an activity the scan is skipped and
        // no result event fires.
        if (getActivity() != null) {
            bitmapProvider.get(presenterData.url())
                    .subscribe(new DisposableSingleObserver<Bitmap>() {
                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            backgroundExecutor.execute(new BarcodeScanRunnable(bitmap));
                        }

                        @Override
                        public void onError(Throwable exception) {
                            // Load failures are only logged, so scripts get no result event in
                            // this case.
                            Timber.e("Exception while loading remote image for scanning barcode!");
                        }
                    });
        } else {
            Timber.e("Activity is null");
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_gallery;
    }

    @Override
    public GalleryParent provideGalleryParent() {
        return this;
    }

    /**
     * Runs barcode detection for one bitmap on the background executor and reports the value
     * through onBarcodeScanned.
     */
    private class BarcodeScanRunnable implements Runnable {
        private Bitmap bitmap;

        public BarcodeScanRunnable(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            //noinspection ConstantConditions
            BarcodeDetector detector = new BarcodeDetector.Builder(getActivity())
                    .setBarcodeFormats(BarcodeHelper.getBarcodeScannerFormats(getContext())).build();

            Frame frame = new Frame.Builder().setBitmap(bitmap).build();

            SparseArray<Barcode> barcodes = detector.detect(frame);
            // SparseArray keeps its keys in ascending order, so keyAt(0) picks the barcode with
            // the smallest key.
            if (barcodes.size() > 0) {
                Barcode barcode = barcodes.get(barcodes.keyAt(0));
                Timber.d("Barcode: %s", barcode.displayValue);
                onBarcodeScanned(barcode.displayValue);
            } else {
                Timber.w("No barcode detected!");
                // Null is still reported, so scripts get a result event even when nothing was
                // found.
                onBarcodeScanned(null);
            }
        }
    }

    /**
     * States handed to GalleryStateDelegate; this class uses four of them (ADD_MODE_ADD_ITEM,
     * ITEM_MODE_SHOW_ITEM, GALLERY_MODE_LIST, GALLERY_MODE_SHOW_ITEM) as starting states.
     */
    public enum State {
        ADD_MODE_TAKE_PHOTO,
        ADD_MODE_ADD_ITEM,
        ADD_MODE_PREVIEW_PHOTO,
        ITEM_MODE_SHOW_ITEM,
        GALLERY_MODE_LIST,
        GALLERY_MODE_SHOW_ITEM,
        GALLERY_MODE_ADD_ITEM,
        GALLERY_MODE_TAKE_PHOTO,
        GALLERY_MODE_PREVIEW_PHOTO
    }
}
