/*
 * Shows a frameless dialog with a camera preview where the user either takes a photo or picks an
 * image from the gallery, and hands the result to a GalleryParent as a FilePresenter. Camera
 * permission is requested on every start through the host Activity's PermissionHandler. Once it is
 * granted, initCamera builds the GoldenEye instance once and opens the first available camera on
 * the TextureView, and onStop releases it. A captured bitmap is saved to a cache file off the main
 * thread. A picked image is copied to a file, rotated by its EXIF value and scaled down when a
 * side reaches 1280 pixels. The host Activity must implement PermissionHandler and the parent
 * fragment GalleryParentProvider.
 */
package co.taltevio.weltalia.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.helpers.FileHelper;
import co.taltevio.weltalia.helpers.ImageHelper;
import co.taltevio.weltalia.interfaces.GalleryParent;
import co.taltevio.weltalia.interfaces.GalleryParentProvider;
import co.taltevio.weltalia.interfaces.PermissionConsumer;
import co.taltevio.weltalia.interfaces.PermissionHandler;
import co.taltevio.weltalia.resource.FilePresenter;
import co.taltevio.weltalia.resource.FilePresenterFactory;
import co.taltevio.goldeneye.GoldenEye;
import co.taltevio.goldeneye.InitCallback;
import co.taltevio.goldeneye.Logger;
import co.taltevio.goldeneye.PictureCallback;

import com.isseiaoki.simplecropview.util.Utils;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

@Deprecated
public class CameraFragment extends DialogFragment {

    public static final String TAG = "camera tag";
    /**
     * Pixel limit for the longer side of a gallery image; resizeImage only scales when width or
     * height is at least this value.
     */
    private static final int MAX_IMAGE_SIZE = 1280;
    /**
     * Argument key under which newInstance stores the MIME type that is later set on the gallery
     * picker intent.
     */
    private static final String KEY_MIME = "mime_type";
    /**
     * Passed to startActivityForResult and checked in onActivityResult to recognise the gallery
     * pick.
     */
    private static final int REQUEST_GALLERY = 42002;
    @BindView(R.id.texture_view_camera)
    protected TextureView cameraTextureView;
    @BindView(R.id.ll_actions)
    LinearLayout actionsContainer;
    @BindView(R.id.noCameraView)
    View noCameraView;
    /**
     * Stays null until the camera permission is granted and initCamera builds it, which is why
     * takePhoto and onStop check for null.
     */
    GoldenEye goldenEye;
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    private GalleryParent galleryParent;
    private TextureView.SurfaceTextureListener surfaceTextureListener;
    /**
     * Cache file that takePhoto writes each captured bitmap into; it is created in onCreateView,
     * so repeated captures within one view overwrite the same file.
     */
    private File imageFile;
    /**
     * Any image type is the default when no argument was given; onCreateView replaces it from the
     * arguments.
     */
    private String mimeType = "image/*";

    private PermissionHandler permissionHandler;
    /**
     * Storing the type in the arguments lets it survive fragment recreation; it is the filter
     * applied to the gallery picker.
     */
    public static CameraFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString(KEY_MIME, type);
        CameraFragment fragment = new CameraFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful gallery picks are handled; cancelled results and other request codes are
        // ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_GALLERY) {
                // Copies the picked content URI into a file, then rotates and shrinks it in place
                // through resizeImage before wrapping it; this runs on the main thread and expects
                // the result intent to carry a data URI.
                FilePresenter blur = FilePresenterFactory.createFromFile(resizeImage(FileHelper.saveContentFile(getContext().getContentResolver(), data.getData())));
                // Dismissal is requested before the presenter is handed over, the reverse of the
                // order in takePhoto.
                galleryParent.dismissWithDelay(this);
                galleryParent.onImagePresenterAdded(blur);
            }
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.GalleryDialogTheme);

        // Fails fast when the hosting Activity cannot grant permissions, because onStart relies on
        // permissionHandler.
        if (!(getActivity() instanceof PermissionHandler)) {
            throw new RuntimeException("Parent Activity must implement PermissionHandler interface");
        }

        permissionHandler = (PermissionHandler) getActivity();

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Intercepts the back key so the gallery parent decides what back does, instead of the
        // dialog cancelling itself.
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode ==  KeyEvent.KEYCODE_BACK) {

                    // Back is handled once, on key release
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    // Reached on key release; returning true consumes the event so the dialog's
                    // own back handling does not run as well.
                    galleryParent.backPressed();
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        ButterKnife.bind(this, view);
        if (getArguments() != null) {
            if (getArguments().containsKey(KEY_MIME)) {
                mimeType = getArguments().getString(KEY_MIME);
            }
        }
        imageFile = new File(getContext().getCacheDir(), FileHelper.generateFileName("image/*"));
        // Throws unless the parent fragment provides a GalleryParent, so this dialog has to be
        // shown as a child fragment.
        initGalleryParent();
        return view;

    }

    @Override
    public void onStart() {
        super.onStart();

        // The permission is asked for on every start because onStop releases the camera; if it is
        // denied, no camera is opened and takePhoto does nothing while goldenEye is null.
        permissionHandler.requestPermission(Manifest.permission.CAMERA, new PermissionConsumer() {
            @Override
            public void onPermissionResult(boolean granted) {
                if (granted) {
                    initCamera();
                }
            }

            @Override
            public int getRequestCode() {
                return 87;
            }
        });

    }

    @Override
    public void onStop() {
        super.onStop();
        // Frees the camera whenever the dialog stops; onStart opens it again through the
        // permission callback.
        if (goldenEye != null) { goldenEye.release(); }
    }

    @SuppressLint("MissingPermission")
    public void startCamera() {
        // Opens the first entry of the available cameras on the preview texture; goldenEye must
        // already be built, which initCamera ensures, and open errors are only logged.
        goldenEye.open(cameraTextureView, goldenEye.getAvailableCameras().get(0), new InitCallback() {
            @Override
            public void onError(@NotNull Throwable t) {
                Timber.d(t);
            }
        });
    }

    @OnClick(R.id.choose_image_button)
    protected void chooseImageFromGallery() {
        // The camera is released before the picker opens; goldenEye is kept, so the next onStart
        // reopens the camera on the same instance.
        if (goldenEye != null) { goldenEye.release(); }
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType(mimeType);

        startActivityForResult(intent, REQUEST_GALLERY);
    }

    @OnClick(R.id.take_photo_button)
    protected void takePhoto() {
        // Without a granted permission there is no camera to shoot with, so the click is ignored.
        if (goldenEye == null) { return; }
        goldenEye.takePicture(new PictureCallback() {
            @Override
            public void onPictureTaken(@NotNull final Bitmap bitmap) {
                // Saving the bitmap to imageFile runs on the computation scheduler to keep disk
                // work off the main thread, and the presenter is delivered back on the main
                // thread, where the gallery parent is called.
                Single.just(bitmap).map(new Function<Bitmap, FilePresenter>() {
                    @Override
                    public FilePresenter apply(Bitmap bitmap) throws Exception {
                        ImageHelper.saveBitmap(bitmap, imageFile);
                        return FilePresenterFactory.createFromFile(imageFile);
                    }
                }).subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<FilePresenter>() {

                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(FilePresenter value) {
                                // Hands the presenter over first, then frees the camera and asks
                                // the parent to dismiss this dialog after its delay.
                                galleryParent.onImagePresenterAdded(value);
                                goldenEye.release();
                                galleryParent.dismissWithDelay(CameraFragment.this);
                            }

                            @Override
                            public void onError(Throwable e) {

                            }
                        });
            }

            @Override
            public void onError(@NotNull Throwable t) {
                Timber.d(t);
            }
        });

    }

    /**
     * Returns height divided by width, e.g. 1920 by 1080 gives about 1.78; from API 17 real
     * metrics are used so system bars are counted, while earlier versions use getMetrics.
     */
    private double getScreenAspectRatio() {
        DisplayMetrics metrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        } else {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }
        return (double) metrics.heightPixels / metrics.widthPixels;
    }

    private void initCamera() {
        // Built only once and reused on later starts; its log lines and errors go to Timber at
        // debug level.
        if (goldenEye == null) {
            goldenEye = new GoldenEye.Builder(getActivity()).setLogger(new Logger() {
                @Override
                public void log(@NotNull String s) {
                    Timber.d(s);
                }

                @Override
                public void log(@NotNull Throwable t) {
                    Timber.d(t);
                }
            }).build();
        }
        startCamera();
    }

    private void initGalleryParent() {
        // The GalleryParent comes from the parent fragment, not the Activity, and is fetched each
        // time the view is created.
        if (getParentFragment() instanceof GalleryParentProvider) {
            this.galleryParent = ((GalleryParentProvider) getParentFragment()).provideGalleryParent();
        } else {
            throw new IllegalStateException("The fragment is not connected to GalleryParent!");
        }
    }

    /**
     * Rotates the file's image by its EXIF value and, when either side is 1280 or more, rewrites
     * the same file as a JPEG at quality 80 with its longer side scaled to 1280; otherwise, or
     * when rotation runs out of memory, the file is returned untouched.
     */
    private File resizeImage(File input) {
        Bitmap yourSelectedImage = rotateBitmap(input);
        if (yourSelectedImage == null) {
            return input;
        }

        int w = yourSelectedImage.getWidth();
        int h = yourSelectedImage.getHeight();

        // With both sides below the limit nothing is written, e.g. 1279 by 800 stays as is, while
        // 1280 by 720 goes on to scaling and comes out 1280 by 720.
        if (w < MAX_IMAGE_SIZE && h < MAX_IMAGE_SIZE) {
            return input;
        }

        float factor = (float) w / (float) h;

        // Scale the longer side down to MAX_IMAGE_SIZE, keeping the aspect ratio
        if (factor > 1) {
            // Landscape, e.g. 4000 by 3000: the factor is 1.333, so the width becomes 1280 and the
            // height (int)(1280 / 1.333) = 960.
            w = MAX_IMAGE_SIZE;
            h = (int) (w / factor);
        } else {
            // Portrait or square: 3000 by 4000 gives factor 0.75, height 1280 and width 960, and a
            // 2000 by 2000 square becomes 1280 by 1280.
            h = MAX_IMAGE_SIZE;
            w = (int) (h * factor);
        }

        Bitmap sourceBitmap = Bitmap.createScaledBitmap(yourSelectedImage, w, h, true);

        OutputStream outputStream = null;
        try {
            // Overwrites the input file in place, so the caller gets back the same File object,
            // now holding the scaled JPEG.
            outputStream = new FileOutputStream(input);
            sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed whether or not compress succeeded; open and close failures are
            // only printed.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return input;
    }

    @Nullable
    private Bitmap rotateBitmap(File input) {
        // Decodes the whole file and reads its EXIF rotation in degrees; 90, 180 and 270 set a
        // matching rotation, and any other value returns the decoded bitmap unchanged.
        Bitmap source = BitmapFactory.decodeFile(input.getPath());
        int orientation = Utils.getExifRotation(input);

        Matrix matrix = new Matrix();

        switch (orientation) {
            case 90:
                matrix.setRotate(90);
                break;
            case 180:
                matrix.setRotate(180);
                break;
            case 270:
                matrix.setRotate(270);
                break;
            case 0:
                return source;
            default:
                return source;
        }

        try {
            // Makes a filtered, rotated copy and recycles the source so only one full-size bitmap
            // stays alive; on OutOfMemoryError it returns null, which resizeImage treats as
            // leaving the file untouched.
            Bitmap rotatedImage = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            source.recycle();
            return rotatedImage;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
