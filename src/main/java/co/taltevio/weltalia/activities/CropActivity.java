/*
 * Lets the user crop an image that comes from a local file, a remote URL or a database attachment,
 * and hands the result back to the caller. onCreate reads the presenter, gallery actions and last
 * action from the Intent. loadImage then picks a loading path from the presenter's origin and
 * feeds a file Uri to the CropImageView. Pressing done crops into a new cache file, and
 * saveCallback wraps that file in a presenter and shows it in an ImageDisplayFragment.
 * onCropFinished and onOcrFinished swap in a processed presenter, remove that fragment and reload,
 * while onSaveClick finishes with the presenter and lastAction as the result.
 */
package co.taltevio.weltalia.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.configurables.DatabaseConfigurable;
import co.taltevio.weltalia.custom.GalleryActions;
import co.taltevio.weltalia.feature.images.BitmapProvider;
import co.taltevio.weltalia.feature.images.BitmapProviderImpl;
import co.taltevio.weltalia.fragments.ImageDisplayFragment;
import co.taltevio.weltalia.helpers.FileHelper;
import co.taltevio.weltalia.interfaces.GalleryParent;
import co.taltevio.weltalia.resource.FilePresenter;
import co.taltevio.weltalia.resource.FilePresenterFactory;
import co.taltevio.weltalia.resource.data.DatabasePresenterData;
import co.taltevio.weltalia.resource.data.FilePresenterData;
import co.taltevio.weltalia.resource.data.RemotePresenterData;

import com.couchbase.lite.Attachment;
import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import timber.log.Timber;

/**
 * Activity for cropping an image. The cropped image is shown in an {@link ImageDisplayFragment};
 * {@link #onCropFinished} and {@link #onOcrFinished} reload the crop view with the processed image.
 */
public class CropActivity extends StubGalleryParentActivity implements GalleryParent {
    /**
     * Intent extra keys. EXTRA_CROPPED_FILE_PRESENTER and EXTRA_LAST_ACTION are also the keys of
     * the result Intent built in onSaveClick, so a caller reads the result under them.
     */
    public static final String EXTRA_GALLERY_ACTIONS = "gallery actions";
    public static final String EXTRA_IMAGE_PRESENTER = "image presenter key";
    public static final String EXTRA_CROPPED_FILE_PRESENTER = "cropped file presenter";
    public static final String EXTRA_LAST_ACTION = "last action";

    /**
     * Suffix of every output file name built in createSaveUri.
     */
    private static final String CROPPED_TYPE = ".jpg";

    /**
     * Builds the launch Intent. The presenter is passed as a Serializable and the gallery actions
     * as a Parcelable, and onCreate reads them back under the same keys.
     */
    public static Intent newInstance(Context context,
                                     FilePresenter imagePresenter,
                                     GalleryActions galleryActions,
                                     String lastAction) {
        // lastAction may be null, in which case onCreate reads back null. onSaveClick returns that
        // value unchanged unless a crop or OCR result has replaced it.
        Intent intent = new Intent(context, CropActivity.class);
        intent.putExtra(EXTRA_IMAGE_PRESENTER, imagePresenter);
        intent.putExtra(EXTRA_GALLERY_ACTIONS, galleryActions);
        intent.putExtra(EXTRA_LAST_ACTION, lastAction);
        return intent;
    }

    /**
     * Presenter of the image currently shown. saveCallback and onImageProcessed replace it, and
     * loadImage reads it to choose how to load.
     */
    FilePresenter imagePresenter;

    @BindView(R.id.cropImageView)
    CropImageView cropImageView;

    @BindView(R.id.crop_cancel_button)
    Button cropCancelButton;

    @BindView(R.id.crop_done_button)
    Button cropDoneButton;

    /**
     * Created in onCreate and used only by loadRemoteImage to fetch the bitmap.
     */
    private BitmapProvider bitmapProvider;

    /**
     * The ImageDisplayFragment last added by saveCallback, or null before the first crop.
     * onImageProcessed removes it before reloading.
     */
    private Fragment fragment;

    private GalleryActions galleryActions;
    /**
     * Action string returned to the caller. It starts as the Intent extra and becomes "add:ocr"
     * after a crop or OCR result.
     */
    private String lastAction;

    /**
     * The cropped bitmap is not used here. The output reaches the activity as a saved file through
     * saveCallback.
     */
    private final CropCallback cropCallback = new CropCallback() {
        @Override
        public void onSuccess(Bitmap cropped) {

        }

        @Override
        public void onError() {
            Timber.e("There was an error while cropping the image.");
        }
    };

    /**
     * Runs once the crop has been written to the Uri from createSaveUri. That file becomes the new
     * imagePresenter and is shown in a fragment that replaces whatever the container held.
     */
    private final SaveCallback saveCallback = new SaveCallback() {
        @Override
        public void onSuccess(Uri outputUri) {
            // outputUri is a file Uri from createSaveUri, so its path names the cached JPEG
            // directly.
            imagePresenter = FilePresenterFactory.createFromFile(new File(outputUri.getPath()));
            fragment = ImageDisplayFragment.newInstance(imagePresenter, galleryActions, true);
            // commitAllowingStateLoss lets the replace go through even when the callback arrives
            // after the activity state was saved. The cost is that the transaction may be lost on
            // restore.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, fragment, "image displayPresenter tag")
                    .commitAllowingStateLoss();
        }

        @Override
        public void onError() {
            Timber.e("There was an error while trying to save the cropped image.");
        }
    };

    @Override
    public void onOcrFinished(FilePresenter filePresenter) {
        onImageProcessed(filePresenter, "add:ocr");
    }

    @Override
    public void onSaveClick(FilePresenter presenter, String action) {
        // Returns the presenter with lastAction, so the caller can tell whether a crop or OCR step
        // produced it ("add:ocr") or the launch action still applies.
        Intent data = new Intent();
        data.putExtra(EXTRA_CROPPED_FILE_PRESENTER, presenter);
        data.putExtra(EXTRA_LAST_ACTION, lastAction);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onCropFinished(FilePresenter filePresenter) {
        onImageProcessed(filePresenter, "add:ocr");
    }

    /**
     * Cancel finishes without calling setResult, so the caller gets RESULT_CANCELED. Done only
     * starts the crop, and its outcome arrives later in saveCallback.
     */
    @OnClick({R.id.crop_cancel_button, R.id.crop_done_button})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.crop_cancel_button:
                finish();
                break;

            case R.id.crop_done_button:
                cropImage();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_crop);
        // Binding must come after setContentView because it finds views in the inflated layout,
        // and loadImage below needs cropImageView.
        ButterKnife.bind(this);

        // These are the extras written by newInstance. imagePresenter must be non-null, because
        // loadImage dereferences it at once.
        imagePresenter = (FilePresenter) getIntent().getSerializableExtra(EXTRA_IMAGE_PRESENTER);
        galleryActions = getIntent().getParcelableExtra(EXTRA_GALLERY_ACTIONS);
        lastAction = getIntent().getStringExtra(EXTRA_LAST_ACTION);

        cropImageView.setGuideShowMode(CropImageView.ShowMode.SHOW_ON_TOUCH);

        bitmapProvider = new BitmapProviderImpl(this);

        loadImage();
    }

    /**
     * Shared by crop and OCR completion. It adopts the new presenter and action, removes the
     * display fragment so the crop view is visible again, and reloads the image into that view.
     */
    private void onImageProcessed(FilePresenter filePresenter, String lastAction) {
        imagePresenter = filePresenter;
        this.lastAction = lastAction;

        // fragment stays null until the first successful save, so there may be nothing to remove.
        if (fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();
        }

        loadImage();
    }

    /**
     * Each branch casts the presenter data to the type that matches its origin. Origin and data
     * type must therefore agree, or a ClassCastException follows.
     */
    private void loadImage() {
        switch (imagePresenter.getOrigin()) {
            case FILE:
                loadFileImage();
                break;

            case REMOTE:
                loadRemoteImage();
                break;

            case DATABASE:
                loadDatabaseImage();
                break;

            // Any other origin throws instead of loading.
            default:
                throw new UnsupportedOperationException("Barcode scanning is not supported " +
                        "for this origin: " + imagePresenter.getOrigin());
        }
    }

    private void loadRemoteImage() {
        RemotePresenterData remoteData = (RemotePresenterData) imagePresenter.getPresenterData();

        // The download runs on an io thread and is observed on the main thread. The flatMap
        // function therefore hands the bitmap to FileHelper on the main thread, and the crop view
        // loads the resulting temp file.
        bitmapProvider.get(remoteData.url())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<Bitmap, SingleSource<File>>() {
                    @Override
                    public SingleSource<File> apply(Bitmap bitmap) {
                        return FileHelper.saveImageToTempFile(bitmap);
                    }
                })
                .subscribe(new DisposableSingleObserver<File>() {
                    @Override
                    public void onSuccess(File fileFromBitmap) {
                        cropImageView.startLoad(Uri.fromFile(fileFromBitmap), null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e, "Exception while loading remote image for scanning barcode!");
                    }
                });
    }

    /**
     * Looks the attachment up in the active database module and loads its content file in place.
     * Any failure is only logged and leaves the crop view as it was, for example a missing
     * attachment or a content URL that is not a file URL.
     */
    private void loadDatabaseImage() {
        try {
            DatabasePresenterData dbData =
                    (DatabasePresenterData) imagePresenter.getPresenterData();

            Attachment image = DatabaseConfigurable.INSTANCE.getActiveDbModule()
                    .getAttachment(dbData.documentId(), dbData.attachmentId());

            Uri imageUri = Uri.fromFile(new File(image.getContentURL().toURI()));
            cropImageView.startLoad(imageUri, null);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    private void loadFileImage() {
        FilePresenterData filePresenterData = (FilePresenterData) imagePresenter.getPresenterData();

        // Local files load straight from their path, with no copy made.
        Uri uri = Uri.fromFile(new File(filePresenterData.filePath()));
        cropImageView.startLoad(uri, null);
    }

    private void cropImage() {
        // Each crop writes to a new cache file, so repeated crops do not overwrite one another.
        cropImageView.startCrop(createSaveUri(), cropCallback, saveCallback);
    }

    private Uri createSaveUri() {
        // The name is "cropped_", then the current milliseconds, then ".jpg", placed in the app
        // cache directory.
        return Uri.fromFile(new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + CROPPED_TYPE));
    }
}
