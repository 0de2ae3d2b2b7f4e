/*
 * Runs a camera screen that takes photos or records videos through the GoldenEye camera library
 * and hands each capture either to a local callback or to the script side as an event. Script code
 * configures it through the ExposeToJs setters, and an adapter of earlier captures drives a
 * thumbnail with a count badge. onStart asks for the camera permission, then builds and opens the
 * camera; onStop stops any recording and releases it. A capture goes from the record button to
 * takePicture or start/stopRecording, into temporary files, optionally through an accept/cancel
 * preview, then through FileHelper.saveFile and triggerAddItem. Recording type, flash mode and
 * quality are shared fields that the listeners and camera callbacks read and change.
 */
package co.taltevio.weltalia.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaActionSound;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.custom.OrientationManager;
import co.taltevio.weltalia.custom.views.PresenterImageView;
import co.taltevio.weltalia.delegates.RecorderPickerAnimator;
import co.taltevio.weltalia.enums.RecordingType;
import co.taltevio.weltalia.extensions.ConversionUtils;
import co.taltevio.weltalia.helpers.FileHelper;
import co.taltevio.weltalia.helpers.ImageHelper;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.interfaces.ConfirmationListener;
import co.taltevio.weltalia.interfaces.ItemAdapterConsumer;
import co.taltevio.weltalia.interfaces.PermissionConsumer;
import co.taltevio.weltalia.interfaces.SimpleCallback;
import co.taltevio.weltalia.interfaces.SimpleItemAdapterConsumer;
import co.taltevio.weltalia.interfaces.js.PresenterItemAdapter;
import co.taltevio.weltalia.models.Badge;
import co.taltevio.weltalia.models.Configuration;
import co.taltevio.weltalia.models.PresenterItem;
import co.taltevio.weltalia.resource.FilePresenter;
import co.taltevio.weltalia.resource.FilePresenterFactory;
import co.taltevio.weltalia.views.ImagePreviewLayout;
import co.taltevio.weltalia.views.ProgressButton;
import co.taltevio.weltalia.views.VideoPreviewLayout;
import co.taltevio.goldeneye.GoldenEye;
import co.taltevio.goldeneye.InitCallback;
import co.taltevio.goldeneye.Logger;
import co.taltevio.goldeneye.PictureCallback;
import co.taltevio.goldeneye.VideoCallback;
import co.taltevio.goldeneye.config.CameraConfig;
import co.taltevio.goldeneye.config.CameraInfo;
import co.taltevio.goldeneye.models.CameraApi;
import co.taltevio.goldeneye.models.Facing;
import co.taltevio.goldeneye.models.FlashMode;
import co.taltevio.goldeneye.models.PreviewScale;
import co.taltevio.goldeneye.models.Size;
import co.taltevio.goldeneye.models.VideoQuality;

import in.lannorel.st.rhinowrappers.annotations.CustomWrap;
import in.lannorel.st.rhinowrappers.annotations.ExposeStyle;
import in.lannorel.st.rhinowrappers.annotations.ExposeToJs;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

/**
 * Setters marked ExposeToJs use the RUN_ON_UI_THREAD style; setLocalCallback and the preview
 * methods are plain Java entry points.
 */
@CustomWrap(inherit = true)
@SuppressWarnings("unused")
public class ImageVideoRecorderFragment extends BaseFragment {

    public static final String EVENT_ADD_ITEM = "item:add";
    public static final String EVENT_CLICK_PREVIEW = "click:preview";
    public static final String EVENT_VIDEO_RECORDING_START = "video:start";
    public static final String EVENT_VIDEO_RECORDING_END = "video:end";
    /**
     * Used by setConfig when the configuration has no usable maxVideoDuration; the value is in
     * seconds.
     */
    private static final long DEFAULT_VIDEO_DURATION_SECONDS = 20;
    /**
     * Target sizes for findBestSize: a supported size matching one of these in either orientation
     * wins, otherwise a size with at least this area is used.
     */
    private static final Size QUALITY_LOW_SIZE = new Size(640, 480);
    private static final Size QUALITY_MEDIUM_SIZE = new Size(1280, 720);
    private static final Size QUALITY_HIGH_SIZE = new Size(1920, 1080);
    @BindView(R.id.cameraTypePicker)
    View cameraTypePicker;
    @BindView(R.id.videoTypeView)
    View videoTypeView;
    @BindView(R.id.photoTypeView)
    View photoTypeView;
    @BindView(R.id.recordButton)
    ProgressButton recordButton;
    @BindView(R.id.progressView)
    View progressView;
    @BindView(R.id.textureView)
    TextureView textureView;
    @BindView(R.id.flashButton)
    ImageView flashButton;
    @BindView(R.id.videoPreviewLayout)
    VideoPreviewLayout videoPreviewLayout;
    @BindView(R.id.noCameraView)
    View noCameraView;
    @BindView(R.id.imagePreviewLayout)
    ImagePreviewLayout imagePreviewLayout;
    @BindView(R.id.controlsContainer)
    View controlsContainer;
    @BindView(R.id.adapterImageView)
    PresenterImageView adapterImageView;
    private PresenterItemAdapter adapter;
    /**
     * When true, each capture is shown in a preview and added only after the user accepts it; when
     * false, it is saved and added at once.
     */
    private boolean confirmEach;
    private GoldenEye goldenEye;
    /**
     * Seconds; stays 0 until setConfig runs, and onViewCreated reads it only once.
     */
    private long maxVideoDuration;
    /**
     * Temporary target files, recreated by each initCamera call; the recorder writes videoFile and
     * takePicture overwrites imageFile on every capture.
     */
    private File videoFile;
    private File imageFile;
    /**
     * Hold the presenter for the latest capture; they first point at the temporary file and are
     * replaced by the saved file's presenter in saveImage/saveVideo.
     */
    private FilePresenter videoPresenter;
    private FilePresenter imagePresenter;
    private OrientationManager orientationManager;
    /**
     * When set, captures go to this callback instead of the EVENT_ADD_ITEM event.
     */
    private SimpleCallback<FilePresenter> localCallback;
    /**
     * The adapter may report changes from another thread, so the thumbnail update is posted to the
     * UI thread and skipped when the view (and its bound adapterImageView) no longer exists.
     */
    private ItemAdapterConsumer consumer = new SimpleItemAdapterConsumer() {
        @Override
        public void notifyDataChanged() {
            JsHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null) {
                        updateAdapterView(adapter);
                    }
                }
            });
        }
    };
    private RecorderPickerAnimator recorderPickerAnimator;
    private boolean isRecording = false;
    /**
     * Passed to the picker animator only when initListeners runs in onViewCreated, so later
     * changes by setConfig do not reach the picker.
     */
    private Mode mode = Mode.BOTH;
    private Quality quality = Quality.MEDIUM;
    /**
     * UNDEFINED means the per-type quality falls back to quality in initCameraQuality.
     */
    private Quality imageQuality = Quality.UNDEFINED;
    private Quality videoQuality = Quality.UNDEFINED;
    private RecordingType recordingType = RecordingType.PHOTO;


    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_image_video_recorder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (adapter != null) {
            adapter.addAdapterConsumer(consumer);
        }
        if (orientationManager != null) {
            orientationManager.start();
        }
        // The camera is only built after the permission is granted; refusing it leaves the screen
        // through onBackPressed.
        permissionHandler.requestPermission(Manifest.permission.CAMERA, new PermissionConsumer() {
            @Override
            public void onPermissionResult(boolean status) {
                if (status) {
                    initCamera(getActivity());
                } else {
                    onBackPressed();
                }
            }

            @Override
            public int getRequestCode() {
                return 71;
            }
        });
    }

    /**
     * Recording must stop before the camera is released; stopRecording also ends the button,
     * enables the picker again and sends the end event. goldenEye is dereferenced there without a
     * null check, which relies on recording only starting after the camera was built.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (isRecording) {
            stopRecording();
        }
        // The preview player is released regardless of recording state, before the camera itself
        // is released.
        videoPreviewLayout.release();
        if (goldenEye != null) {
            goldenEye.release();
        }
        if (adapter != null) {
            // Undoes the registration done in onStart and setAdapter so the adapter stops calling
            // back into a stopped fragment.
            adapter.removeAdapterConsumer(consumer);
        }
        if (orientationManager != null) {
            orientationManager.stop();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initListeners needs getView() for the picker animator, so it cannot run before the view
        // exists.
        initListeners();
        updateAdapterView(adapter);
        // Converts seconds to milliseconds, e.g. the default 20 becomes 20000; setConfig has to
        // run before the view is created for its value to be used here.
        recordButton.setMaxDuration(TimeUnit.SECONDS.toMillis(maxVideoDuration));
        // Progress animation on the record button applies only to video recording.
        recordButton.setAnimationEnabled(recordingType == RecordingType.VIDEO);
        if (getContext() != null) {
            // Created here but started in onStart, which the fragment lifecycle runs after
            // onViewCreated.
            orientationManager = new OrientationManager(getContext());
        }
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void setAdapter(PresenterItemAdapter adapter) {
        this.adapter = adapter;
        // The adapter must be non-null, because it is dereferenced before any check.
        this.adapter.addAdapterConsumer(consumer);
        if (getView() != null) {
            updateAdapterView(this.adapter);
        }
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void setConfig(Map params) {
        Configuration configuration = new Configuration(params);
        this.confirmEach = ConversionUtils.jsObjectToBoolean(configuration.get("confirmEach"), false);
        Object modes = configuration.get("modes");
        if (modes instanceof List) {
            List<Object> modesList = (List<Object>) modes;
            // Only a list with exactly one entry restricts the mode; an empty list or several
            // entries leave the current mode (BOTH by default).
            if (modesList.size() == 1) {
                this.mode = Mode.fromString(ConversionUtils.jsObjectToString(modesList.get(0), ""));
            }
        }

        this.maxVideoDuration = ConversionUtils.jsObjectToLong(configuration.get("maxVideoDuration"), DEFAULT_VIDEO_DURATION_SECONDS);
        final Object quality = configuration.get("quality");
        // Each quality string goes through Quality.fromString, so an unmatched value, including an
        // empty one, becomes MEDIUM.
        this.quality = Quality.fromString(ConversionUtils.jsObjectToString(quality, ""));

        final Object imageQuality = configuration.get("imageQuality");
        this.imageQuality = Quality.fromString(ConversionUtils.jsObjectToString(imageQuality, ""));

        final Object videoQuality = configuration.get("videoQuality");
        this.videoQuality = Quality.fromString(ConversionUtils.jsObjectToString(videoQuality, ""));
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void setQuality(Object quality) {
        this.quality = Quality.fromString(ConversionUtils.jsObjectToString(quality, ""));
        // Applies at once when the camera config is available; otherwise initCameraQuality returns
        // early and the value is applied in the camera's onReady.
        initCameraQuality(this.quality, this.imageQuality, this.videoQuality);
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void setImageQuality(Object quality) {
        this.imageQuality = Quality.fromString(ConversionUtils.jsObjectToString(quality, ""));
        initCameraQuality(this.quality, this.imageQuality, this.videoQuality);
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void setVideoQuality(Object quality) {
        this.videoQuality = Quality.fromString(ConversionUtils.jsObjectToString(quality, ""));
        initCameraQuality(this.quality, this.imageQuality, this.videoQuality);
    }

    public void setLocalCallback(SimpleCallback<FilePresenter> localCallback) {
        this.localCallback = localCallback;
    }

    /**
     * Accepting saves imageFile, which replaces imagePresenter with the saved file's presenter
     * before it is added; cancelling only hides the preview.
     */
    public void showImagePreview(FilePresenter presenter) {
        imagePreviewLayout.setVisibility(View.VISIBLE);
        imagePreviewLayout.displayImage(presenter);
        imagePreviewLayout.showConfirmationView(new ConfirmationListener() {
            @Override
            public void onAcceptClicked() {
                saveImage(imageFile);
                triggerAddItem(imagePresenter);
                hidePreview();
            }

            @Override
            public void onCancelClicked() {
                hidePreview();
            }

            @SuppressLint("MissingPermission")
            private void hidePreview() {
                imagePreviewLayout.setVisibility(View.GONE);
                // After the preview is hidden, the camera is opened again on the back camera, or
                // the first one if none faces back.
                goldenEye.open(textureView, findBackCamera(goldenEye.getAvailableCameras()), new InitCallback() {
                    @Override
                    public void onError(@NotNull Throwable throwable) {
                        Timber.d(throwable);
                    }
                });
            }
        });
    }

    /**
     * Accepting saves videoFile and adds the new videoPresenter; both buttons hide the preview and
     * stop its playback.
     */
    public void showVideoPreview(File valueFile) {
        videoPreviewLayout.setVisibility(View.VISIBLE);
        videoPreviewLayout.preparePreview(valueFile);
        videoPreviewLayout.showConfirmationView(new ConfirmationListener() {
            @Override
            public void onAcceptClicked() {
                saveVideo(videoFile);
                triggerAddItem(videoPresenter);
                hidePreview();
            }

            @Override
            public void onCancelClicked() {
                hidePreview();
            }

            private void hidePreview() {
                videoPreviewLayout.setVisibility(View.GONE);
                videoPreviewLayout.stop();
            }
        });
    }

    @Override
    protected void addOwnEvents(@NonNull List<String> events) {
        // Adds the item-added and preview-click events to the list this fragment declares as its
        // own.
        super.addOwnEvents(events);
        events.add(EVENT_ADD_ITEM);
        events.add(EVENT_CLICK_PREVIEW);
    }

    private Size chooseSizeByQuality(Quality quality, List<Size> sizes) {
        switch (quality) {
            case LOW:
                return findBestSize(sizes, QUALITY_LOW_SIZE);
            case HIGH:
                return findBestSize(sizes, QUALITY_HIGH_SIZE);
            case MEDIUM:
                return findBestSize(sizes, QUALITY_MEDIUM_SIZE);
            case ORIGINAL:
                // ORIGINAL takes whatever size the library lists first, without comparing sizes.
                return sizes.get(0);
            default:
                return findBestSize(sizes, QUALITY_MEDIUM_SIZE);
        }
    }

    /**
     * LOW asks for VideoQuality.LOW and every other value asks for HIGH; if the camera lacks the
     * wanted level, the first supported one is used. An empty list makes get(0) throw
     * IndexOutOfBoundsException.
     */
    private VideoQuality chooseVideoQuality(Quality quality, List<VideoQuality> qualities) {
        final VideoQuality desired;
        switch (quality) {
            case LOW:
                desired = VideoQuality.LOW;
                break;
            case MEDIUM:
            case HIGH:
            default:
                desired = VideoQuality.HIGH;
                break;
        }

        if (!qualities.contains(desired)) {
            return qualities.get(0);
        }
        return desired;
    }

    /**
     * Returns the first back-facing camera, else the first camera in the list; initCamera checks
     * that the list is not empty before calling this.
     */
    private CameraInfo findBackCamera(List<CameraInfo> cameras) {
        for (CameraInfo camera : cameras) {
            if (camera.getFacing() == Facing.BACK) {
                return camera;
            }
        }
        return cameras.get(0);
    }

    // Exact match in either orientation wins, otherwise the last size with at least the target's area.
    private Size findBestSize(List<Size> sizes, Size target) {
        // Example with target 1280x720 (area 921600) and sizes [1920x1080, 1600x900, 800x600]:
        // best becomes 1920x1080, then 1600x900 (1440000 area), while 800x600 is too small, so
        // 1600x900 is returned. If no size is large enough, the first entry stays; an empty list
        // throws IndexOutOfBoundsException.
        Size best = sizes.get(0);
        int desired = target.getWidth() * target.getHeight();
        for (Size size : sizes) {
            int area = size.getWidth() * size.getHeight();
            // Matches the target in landscape or portrait, e.g. 720x1280 also matches 1280x720,
            // and stops the search.
            if (size.getHeight() == target.getHeight() && size.getWidth() == target.getWidth() ||
                    size.getHeight() == target.getWidth() && size.getWidth() == target.getHeight()) {
                best = size;
                break;
            }
            if (area >= desired) {
                best = size;
            }
        }
        return best;
    }

    @SuppressLint("MissingPermission")
    private void initCamera(Activity activity) {
        // Called on each onStart, so every start gets fresh temporary files; if either cannot be
        // created, the camera is not built and goldenEye keeps its previous value.
        imageFile = FileHelper.createNewTmpFile("image");
        videoFile = FileHelper.createNewTmpFile("video");

        if (videoFile == null || imageFile == null) {
            return;
        }

        goldenEye = new GoldenEye.Builder(activity)
                .setLogger(new Logger() {
                    @Override
                    public void log(@NotNull String message) {
                        Timber.d(message);
                    }

                    @Override
                    public void log(@NotNull Throwable throwable) {
                        Timber.d(throwable);
                    }
                })
                .setCameraApi(CameraApi.CAMERA1)
                .build();

        // With no cameras, the no-camera view is shown and nothing is opened, so
        // goldenEye.getConfig() is used later only through null checks.
        if (goldenEye.getAvailableCameras().isEmpty()) {
            noCameraView.setVisibility(View.VISIBLE);
        } else {
            goldenEye.open(textureView, findBackCamera(goldenEye.getAvailableCameras()), new InitCallback() {
                @Override
                public void onError(@NotNull Throwable throwable) {
                    Timber.d(throwable);
                }

                @Override
                public void onReady(@NotNull CameraConfig cameraConfig) {
                    // Quality, preview scale and flash are applied only once the camera reports it
                    // is ready, because getConfig is needed for each of them.
                    initCameraQuality(quality, imageQuality, videoQuality);
                    cameraConfig.setPreviewScale(PreviewScale.AUTO_FILL);
                    initFlashOptions();
                }
            });
        }
    }

    private void initCameraQuality(Quality baseQuality, Quality imageQuality, Quality videoQuality) {
        // Safe to call before the camera is open; the settings are applied later from onReady.
        if (goldenEye == null || goldenEye.getConfig() == null) {
            return;
        }


        // A per-type quality overrides the base one unless UNDEFINED, e.g. quality HIGH with
        // imageQuality UNDEFINED and videoQuality LOW gives a picture size near 1920x1080 and
        // VideoQuality.LOW.
        goldenEye.getConfig().setPictureSize(chooseSizeByQuality(
                imageQuality == Quality.UNDEFINED ? baseQuality : imageQuality,
                goldenEye.getConfig().getSupportedPictureSizes()
        ));
        
        goldenEye.getConfig().setVideoQuality(chooseVideoQuality(
        		videoQuality == Quality.UNDEFINED ? baseQuality : videoQuality,
        		goldenEye.getConfig().getSupportedVideoQualities()
        ));
    }

    private void initFlashOptions() {
        // With fewer than two supported flash modes there is nothing to switch between, so the
        // flash button is hidden.
        if (goldenEye == null
                || goldenEye.getConfig() == null
                || goldenEye.getConfig().getSupportedFlashModes().size() < 2) {
            flashButton.setVisibility(View.GONE);
            return;
        }
        flashButton.setVisibility(View.VISIBLE);
        // Photo mode starts on AUTO when the camera supports it; video mode, or a camera without
        // AUTO, starts with flash OFF.
        if (RecordingType.PHOTO == recordingType && goldenEye.getConfig().getSupportedFlashModes().contains(FlashMode.AUTO)) {
            updateFlashMode(FlashMode.AUTO, R.drawable.ic_flash_auto);
        } else {
            updateFlashMode(FlashMode.OFF, R.drawable.ic_flash_off);
        }
    }

    private void initListeners() {
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (goldenEye != null && goldenEye.getConfig() != null) {
                    switchNextFlashMode(goldenEye.getConfig().getFlashMode());
                }
            }
        });

        recorderPickerAnimator = new RecorderPickerAnimator.Builder(getContext())
                .parent(getView())
                .scrollableContainer(cameraTypePicker)
                .leftView(photoTypeView)
                .rightView(videoTypeView)
                .mode(mode)
                .onSelectionChangedListener(new RecorderPickerAnimator.OnSelectionChangedListener() {
                    @Override
                    public void onImageSelected() {
                        // Switching type also resets the flash: AUTO for photos, OFF for video.
                        recordingType = RecordingType.PHOTO;
                        recordButton.setAnimationEnabled(false);
                        updateFlashMode(FlashMode.AUTO, R.drawable.ic_flash_auto);
                    }

                    @Override
                    public void onVideoSelected() {
                        recordingType = RecordingType.VIDEO;
                        recordButton.setAnimationEnabled(true);
                        updateFlashMode(FlashMode.OFF, R.drawable.ic_flash_off);
                    }
                })
                .build();

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before the camera has been built are ignored.
                if (goldenEye == null) {
                    return;
                }
                if (recordingType == RecordingType.PHOTO) {
                    takePicture();
                } else {
                    if (!isRecording) {
                        // Audio permission is requested on every start tap; recording begins only
                        // once it is granted, and a refusal leaves the screen unchanged.
                        permissionHandler.requestPermission(Manifest.permission.RECORD_AUDIO, new PermissionConsumer() {
                            @Override
                            public void onPermissionResult(boolean status) {
                                if (status) {
                                    startRecording();
                                }
                            }

                            @Override
                            public int getRequestCode() {
                                return 103;
                            }
                        });
                    } else {
                        stopRecording();
                    }
                }
            }
        });
        // When the button reports its progress finished, recording stops as if the user had tapped
        // it.
        recordButton.setProgressButtonListener(new ProgressButton.Listener() {
            @Override
            public void onFinished() {
                stopRecording();
            }
        });
        adapterImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jsTriggerEvent(EVENT_CLICK_PREVIEW);
            }
        });
    }

    private void playSound(int type) {
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        // The sound plays only in normal ringer mode, so silent and vibrate modes suppress it.
        if (audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            MediaActionSound sound = new MediaActionSound();
            sound.play(type);
        }

    }

    private void saveImage(File file) {
        // The presenter is built from the file that FileHelper.saveFile returns, not from the
        // temporary file passed in.
        imagePresenter = FilePresenterFactory.createFromFile(FileHelper.saveFile(file));
    }

    private void saveVideo(File file) {
        videoPresenter = FilePresenterFactory.createFromFile(FileHelper.saveFile(file));
    }

    /**
     * The isRecording guard makes repeated calls no-ops; the picker is disabled and the flash
     * button hidden for as long as recording runs.
     */
    private void startRecording() {
        if (!isRecording) {
            recordButton.start();
            isRecording = true;
            recorderPickerAnimator.setEnabled(false);
            jsTriggerEvent(EVENT_VIDEO_RECORDING_START);
            flashButton.setVisibility(View.GONE);
            playSound(MediaActionSound.START_VIDEO_RECORDING);

            goldenEye.startRecording(videoFile, new VideoCallback() {
                @Override
                public void onVideoRecorded(@NotNull File file) {
                    // Results that arrive while the fragment is being removed are dropped.
                    if (isRemoving()) {
                        return;
                    }
                    if (goldenEye.getConfig().getSupportedFlashModes().size() > 1) {
                        flashButton.setVisibility(View.VISIBLE);
                    }
                    // The presenter first points at the temporary file, so the preview shows it;
                    // saveVideo later replaces it with the saved file's presenter.
                    videoPresenter = FilePresenterFactory.createFromFile(videoFile);
                    if (confirmEach) {
                        showVideoPreview(videoFile);
                    } else {
                        saveVideo(videoFile);
                        triggerAddItem(videoPresenter);
                    }
                }

                @Override
                public void onError(@NotNull Throwable throwable) {
                    Timber.d(throwable);
                }
            });
        }
    }

    /**
     * UI state, sound, event and flag are updated first; the recorded file arrives later through
     * the VideoCallback given in startRecording.
     */
    private void stopRecording() {
        if (isRecording) {
            recordButton.stop();
            playSound(MediaActionSound.STOP_VIDEO_RECORDING);
            jsTriggerEvent(EVENT_VIDEO_RECORDING_END);
            isRecording = false;
            recorderPickerAnimator.setEnabled(true);
            goldenEye.stopRecording();
        }
    }

    /**
     * Cycles AUTO, ON, TORCH, OFF, then back to AUTO for photos or to TORCH for video; the icon
     * defaults to the torch one for TORCH steps.
     */
    private void switchNextFlashMode(FlashMode currentFlashMode) {
        FlashMode nextFlashMode;
        int flashIcon = R.drawable.ic_flash_torch;

        switch (currentFlashMode) {
            case AUTO:
                nextFlashMode = FlashMode.ON;
                flashIcon = R.drawable.ic_flash_on;
                break;
            case OFF:
                if (recordingType == RecordingType.VIDEO) {
                    nextFlashMode = FlashMode.TORCH;
                } else {
                    nextFlashMode = FlashMode.AUTO;
                    flashIcon = R.drawable.ic_flash_auto;
                }
                break;
            case ON:
                nextFlashMode = FlashMode.TORCH;
                break;
            default:
                nextFlashMode = FlashMode.OFF;
                flashIcon = R.drawable.ic_flash_off;
                break;
        }

        // An unsupported next mode is skipped by recursing from it, e.g. in photo mode with only
        // OFF and TORCH supported: OFF to AUTO (skipped) to ON (skipped) to TORCH. The recursion
        // ends at the first supported mode in the cycle.
        if (goldenEye != null && goldenEye.getConfig() != null && goldenEye.getConfig().getSupportedFlashModes().contains(nextFlashMode)) {
            updateFlashMode(nextFlashMode, flashIcon);
        } else {
            switchNextFlashMode(nextFlashMode);
        }
    }

    private void takePicture() {
        // The progress view stays visible until the bitmap has been processed and the result
        // reaches the main thread.
        progressView.setVisibility(View.VISIBLE);
        playSound(MediaActionSound.SHUTTER_CLICK);

        goldenEye.takePicture(new PictureCallback() {
            @Override
            public void onPictureTaken(@NotNull Bitmap bitmap) {
                // Rotation and file writing run on the computation scheduler; the result is
                // observed on the main thread, where views are touched.
                Single.just(bitmap).map(new Function<Bitmap, FilePresenter>() {
                    @Override
                    public FilePresenter apply(@io.reactivex.annotations.NonNull Bitmap bitmap) throws Exception {
                        //rotate bitmap
                        Bitmap result = bitmap;

                        if (orientationManager != null) {
                            // Rotates by the device orientation read at processing time; without
                            // an orientation manager, the bitmap is saved as taken.
                            result = ImageHelper.rotateBitmap(bitmap, orientationManager.getOrientation());
                        }

                        //save bitmap
                        ImageHelper.saveBitmap(result, imageFile);

                        //get presenter
                        return FilePresenterFactory.createFromFile(imageFile);
                    }
                }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<FilePresenter>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onSuccess(FilePresenter filePresenter) {
                        progressView.setVisibility(View.GONE);
                        imagePresenter = filePresenter;
                        if (confirmEach) {
                            showImagePreview(imagePresenter);
                        } else {
                            // Without confirmation, the image is saved and handed to the local
                            // callback or the add-item event, the same routing as triggerAddItem.
                            saveImage(imageFile);
                            if (localCallback != null) {
                                localCallback.onSuccess(imagePresenter);
                            } else {
                                triggerAddItem(imagePresenter);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Timber.e(throwable);
                        progressView.setVisibility(View.GONE);
                        // Only the local callback hears about failures; the script side gets no
                        // event.
                        if (localCallback != null) {
                            localCallback.onError();
                        }
                    }
                });
            }

            @Override
            public void onError(@NotNull Throwable throwable) {
                Timber.d(throwable);
            }
        });
    }

    /**
     * Exactly one receiver gets the item: the local callback when set, otherwise the
     * EVENT_ADD_ITEM event with the presenter as its payload.
     */
    private void triggerAddItem(FilePresenter filePresenter) {
        if (localCallback != null) {
            localCallback.onSuccess(filePresenter);
        } else {
            jsTriggerEvent(EVENT_ADD_ITEM, filePresenter);
        }
    }

    private void updateAdapterView(PresenterItemAdapter adapter) {
        // A null or empty adapter hides the thumbnail and logs an error.
        if (adapter == null || adapter.getCount() <= 0) {
            Timber.e("PresenterItemAdapter passed to ImageVideoRecorderFragment is null or is empty.");
            adapterImageView.setVisibility(View.GONE);
            return;
        }
        // The badge shows the item count and the thumbnail shows the last item, e.g. 3 items give
        // badge "3" on the item at index 2.
        Badge badge = new Badge(String.valueOf(adapter.getCount()));
        Object obj = adapter.getItem(adapter.getCount() - 1);
        PresenterItem item = (obj != null ? (PresenterItem) obj : null);
        if (item == null || item.getImage() == null) {
            adapterImageView.setVisibility(View.GONE);
            return;
        }
        item.getImage().setBadge(badge);
        adapterImageView.setPresenter(item.getImage());
        adapterImageView.setVisibility(View.VISIBLE);
    }

    private void updateFlashMode(FlashMode flashMode, @DrawableRes int newFlashIcon) {
        // The mode reaches the camera only when a config exists, but the icon is updated in any
        // case.
        if (goldenEye != null && goldenEye.getConfig() != null) {
            goldenEye.getConfig().setFlashMode(flashMode);
        }
        flashButton.setImageDrawable(ContextCompat.getDrawable(getContext(), newFlashIcon));
    }

    public enum Mode {
        PHOTO, VIDEO, BOTH;

        /**
         * Case-insensitive match on the constant name; any unmatched string gives BOTH.
         */
        private static Mode fromString(String source) {
            for (Mode type : values()) {
                if (type.name().equalsIgnoreCase(source)) {
                    return type;
                }
            }
            return BOTH;
        }
    }

    public enum Quality {
        LOW, MEDIUM, HIGH, ORIGINAL, UNDEFINED;

        /**
         * Case-insensitive match on the constant name, so "undefined" gives UNDEFINED; any
         * unmatched string, including an empty one, gives MEDIUM.
         */
        private static Quality fromString(String source) {
            for (Quality type : values()) {
                if (type.name().equalsIgnoreCase(source)) {
                    return type;
                }
            }
            return MEDIUM;
        }
    }
}
