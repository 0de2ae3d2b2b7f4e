/*
 * Lets the user crop an image in a dialog and reports the cropped file to a script callback. After
 * the view is created, the image is turned into a local file Uri according to its origin: a
 * database attachment, a remote bitmap saved to a temp file, or a stored path. It is then loaded
 * into the crop view and rotated to match its EXIF orientation. Accept writes the crop to a new
 * file in app storage and, once it is saved, succeeds the callback on the JS thread. Cancel or a
 * failed save dismisses with the inherited failure flag still set, so the callback fails.
 */
package co.taltevio.weltalia.dialogs;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.configurables.DatabaseConfigurable;
import co.taltevio.weltalia.extensions.SingleEmitterUtil;
import co.taltevio.weltalia.feature.images.BitmapProvider;
import co.taltevio.weltalia.feature.images.BitmapProviderImpl;
import co.taltevio.weltalia.helpers.FileHelper;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.helpers.JsRunnable;
import co.taltevio.weltalia.interfaces.js.Callback;
import co.taltevio.weltalia.resource.FilePresenter;
import co.taltevio.weltalia.resource.FilePresenterFactory;
import co.taltevio.weltalia.resource.data.DatabasePresenterData;
import co.taltevio.weltalia.resource.data.FilePresenterData;
import co.taltevio.weltalia.resource.data.RemotePresenterData;

import com.couchbase.lite.Attachment;
import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableSingleObserver;

import java.io.File;
import java.io.IOException;

import org.mozilla.javascript.Context;

import timber.log.Timber;

@SuppressLint("ValidFragment")
public class PresenterCropDialog extends PresenterPreviewDialog {

    @BindView(R.id.acceptButton)
    View acceptButton;
    @BindView(R.id.cancelButton)
    View cancelButton;

    @BindView(R.id.cropImageView)
    CropImageView cropImageView;
    /**
     * Set on each accept press and read later by saveCallback, so it names the file of the latest
     * crop request.
     */
    private File croppedFile;
    private BitmapProvider bitmapProvider;


    public PresenterCropDialog(final FragmentManager fragmentManager, final Callback callback, final FilePresenter filePresenter) {
        super(fragmentManager, callback, filePresenter);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_crop, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // needed by fetchImageUri for remote images
        bitmapProvider = new BitmapProviderImpl(getContext());

        // Subscribed at once with no scheduler applied in this code, so the database and file
        // branches resolve on the calling thread; a failure is only logged and the crop view stays
        // empty.
        Single<Uri> singleUri = fetchImageUri();
        singleUri.subscribe(new DisposableSingleObserver<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                displayCropImage(uri);
            }

            @Override
            public void onError(Throwable e) {
                Timber.d(e, "Error fetching image uri");
            }
        });

        // Listeners are attached right away, independent of whether the image load succeeds.
        initListeners();
    }

    /**
     * A null Uri is ignored and nothing is loaded; the load's own error callback does nothing
     * either.
     */
    private void displayCropImage(@Nullable final Uri imageUri) {
        if (imageUri != null) {
            cropImageView.startLoad(imageUri, new LoadCallback() {
                @Override
                public void onSuccess() {
                    // Orientation is read only after the bitmap has loaded, so the rotation
                    // applies to the loaded image; the 0 duration rotates without animation.
                    CropImageView.RotateDegrees rotateDegrees = getRotateDegrees(imageUri);

                    if (rotateDegrees != null) {
                        // Clockwise rotation undoes the EXIF orientation; for example,
                        // ORIENTATION_ROTATE_90 maps to plus 90 degrees.
                        cropImageView.rotateImage(rotateDegrees, 0);
                    }
                }

                @Override
                public void onError() {
                    // no handling needed
                }
            });
        }
    }

    @Nullable
    private CropImageView.RotateDegrees getRotateDegrees(Uri imageUri) {
        try {
            // getPath yields a usable file system path because every Uri reaching here comes from
            // Uri.fromFile in one of the three fetch branches.
            ExifInterface ei = new ExifInterface(imageUri.getPath());
            // A missing tag makes getAttribute return null, and Integer.valueOf then throws
            // NumberFormatException. Example: a stored "6" parses to ORIENTATION_ROTATE_90 and
            // yields ROTATE_90D, while "1", normal orientation, falls to default and yields null,
            // so there is no rotation.
            switch (Integer.valueOf(ei.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return CropImageView.RotateDegrees.ROTATE_90D;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return CropImageView.RotateDegrees.ROTATE_M180D;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return CropImageView.RotateDegrees.ROTATE_270D;
                default:
                    return null;
            }
        } catch (IOException | NumberFormatException e) {
            // Unreadable files and unparseable tags are logged and end in null, which leaves the
            // image unrotated.
            Timber.e(e);
        }
        return null;
    }

    @Nullable
    private Single<Uri> fetchImageUri() {
        // Each origin has its own presenter data type, cast here. An origin outside the three
        // throws before any Single exists, so the exception escapes onViewCreated rather than
        // reaching the observer.
        switch (filePresenter.getOrigin()) {
            case DATABASE:
                return getDatabaseUri((DatabasePresenterData) filePresenter.getPresenterData());
            case REMOTE:
                return downloadRemoteImage(filePresenter);
            case FILE:
                return getFileUri((FilePresenterData) filePresenter.getPresenterData());
            default:
                throw new UnsupportedOperationException("Crop does not support origin = " + filePresenter.getOrigin()
                        .toString());
        }
    }

    /**
     * The downloaded bitmap is written to a temp file so that the crop view and the EXIF reader
     * both receive a local file path.
     */
    private Single<Uri> downloadRemoteImage(final FilePresenter resource) {
        final String url = ((RemotePresenterData) resource.getPresenterData()).url();
        return bitmapProvider.get(url)
                .flatMap(new Function<Bitmap, SingleSource<File>>() {
                    @Override
                    public SingleSource<File> apply(final Bitmap bitmap) {
                        return FileHelper.saveImageToTempFile(bitmap);
                    }
                })
                .map(new Function<File, Uri>() {
                    @Override
                    public Uri apply(final File file) {
                        return Uri.fromFile(file);
                    }
                });
    }

    private Single<Uri> getFileUri(final FilePresenterData filePresenterData) {
        // The path is wrapped without checking that the file exists; a missing file only shows up
        // in the crop view's load, whose error is ignored.
        final File file = new File(filePresenterData.filePath());
        return Single.just(Uri.fromFile(file));
    }

    private Single<Uri> getDatabaseUri(final DatabasePresenterData databasePresenterData) {
        // The lookup sits inside create, so it runs on subscription rather than when this method
        // is called.
        return Single.create(new SingleOnSubscribe<Uri>() {
            @Override
            public void subscribe(final SingleEmitter<Uri> emitter) {
                try {
                    // The database module is chosen by the name in the presenter data, then the
                    // attachment by document id and attachment id.
                    final Attachment attachment = DatabaseConfigurable.INSTANCE.getDbModule(databasePresenterData.databaseName())
                            .getAttachment(
                                    databasePresenterData.documentId(),
                                    databasePresenterData.attachmentId()
                            );
                    // The content URL is converted to a URI and then a File, which requires the
                    // file scheme; any other scheme makes the File constructor throw, which the
                    // catch handles.
                    SingleEmitterUtil.safeOnSuccess(emitter, Uri.fromFile(new File(attachment.getContentURL().toURI())));
                } catch (Exception e) {
                    Timber.e(e);
                    // The original exception is only logged; subscribers receive a generic
                    // Throwable with a fixed message.
                    SingleEmitterUtil.safeOnError(emitter, new Throwable("Problem with fetching uri from database"));
                }
            }
        });
    }

    private void initListeners() {
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Each press names a new file in the app's internal files directory, with a name
                // from FileHelper for an image MIME type, and stores it for the save callback.
                croppedFile = new File(getContext().getFilesDir(), FileHelper.generateFileName("image/*"));
                // No crop callback is passed, so only the save outcome is handled.
                cropImageView.startCrop(Uri.fromFile(croppedFile), null, saveCallback);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Setting the flag explicitly makes cancel report failure even if something had
                // cleared it earlier.
                isUnsuccessfulDismiss = true;
                dismiss();
            }
        });
    }


    /**
     * Initialised with the instance, so it already exists when initListeners hands it to
     * startCrop.
     */
    private SaveCallback saveCallback = new SaveCallback() {
        @Override
        public void onSuccess(final Uri outputUri) {
            // The success callback is posted to the JS thread. croppedFile is read when the
            // runnable runs, not when it is posted.
            JsHelper.runOnJsThread(new JsRunnable() {
                @Override
                public void runInContext(final Context context) {
                    JsHelper.successCallback(callback, FilePresenterFactory.createFromFile(croppedFile));
                }
            });
            // Cleared before dismiss, because onDismiss reads the flag to decide whether to also
            // report failure.
            isUnsuccessfulDismiss = false;
            dismiss();
        }

        @Override
        public void onError() {
            Timber.e("Failed to save cropped image!");
            // The flag is left set here, so onDismiss fails the callback.
            dismiss();
        }
    };
}
