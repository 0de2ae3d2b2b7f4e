/*
 * Records microphone audio, or takes an audio file picked through a content chooser, then copies
 * it into the app's private files directory, wraps it in a FilePresenter and passes it on.
 * Permission is checked in onStart, and prepareRecorder then builds a fresh MediaRecorder writing
 * to a new temp file; onStop stops and releases it. The record button toggles start and stop. When
 * confirmEach is set, a preview with accept and cancel comes first; otherwise the take is saved at
 * once. saveAudio stores its result in audioPresenter, which triggerAddItem reads right after, so
 * saveAudio must run first.
 */
package co.taltevio.weltalia.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.custom.views.AmplitudeView;
import co.taltevio.weltalia.helpers.FileHelper;
import co.taltevio.weltalia.interfaces.ConfirmationListener;
import co.taltevio.weltalia.interfaces.SimpleCallback;
import co.taltevio.weltalia.resource.FilePresenter;
import co.taltevio.weltalia.resource.FilePresenterFactory;
import co.taltevio.weltalia.views.AudioPreviewLayout;

import in.lannorel.st.rhinowrappers.annotations.CustomWrap;
import in.lannorel.st.rhinowrappers.annotations.ExposeStyle;
import in.lannorel.st.rhinowrappers.annotations.ExposeToJs;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.mozilla.javascript.NativeObject;

import timber.log.Timber;

@CustomWrap(inherit = true)
public class AudioRecorderFragment extends BaseFragment {

    /**
     * Event name used by triggerAddItem only when no local callback has been set.
     */
    public static final String EVENT_ITEM_ADD = "item:add";
    /**
     * Matched together with RESULT_OK in onActivityResult to recognise the audio chooser's result.
     */
    public static final int FILE_REQUEST_CODE = 49;
    private static final int REQ_CODE_PERMISSION = 18;
    @BindView(R.id.addFileButton)
    View addFileButton;
    @BindView(R.id.audioPreviewLayout)
    AudioPreviewLayout audioPreviewLayout;
    @BindView(R.id.audioRecordingLayout)
    ViewGroup audioRecordingLayout;
    @BindView(R.id.recordActionButton)
    View recordActionButton;
    @BindView(R.id.recordActionView)
    TextView recordActionView;
    @BindView(R.id.recordTimerView)
    TextView recordTimerView;
    @BindView(R.id.soundNoiseView)
    AmplitudeView soundNoiseView;
    /**
     * Set from JavaScript through setConfig; chooses between showing a preview first and saving
     * right away.
     */
    private boolean confirmEach = false;
    /**
     * True only after MediaRecorder.prepare() succeeded, and reset to false at the start of each
     * prepareRecorder, so record taps are ignored until a recorder is ready.
     */
    private boolean isPrepared = false;
    /**
     * Flipped by the record click handler only after startRecording or stopRecording has run, so
     * it reflects the recorder's state once the tap is handled.
     */
    private boolean isRecording = false;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Updates the elapsed-time label and re-posts itself every 250 ms until removed from
     * mainHandler; for example 125000 ms gives 2 minutes and 125 % 60 = 5 seconds for the format
     * string.
     */
    private Runnable countUpTimerRunnable = new Runnable() {
        @Override
        public void run() {
            long millis = System.currentTimeMillis() - startTime;
            if (recordTimerView != null) {
                recordTimerView.setText(getString(R.string.media_recorder_format, TimeUnit.MILLISECONDS.toMinutes(millis), TimeUnit.MILLISECONDS.toSeconds(millis) % 60));
            }
            if (mainHandler != null) {
                mainHandler.postDelayed(this, 250);
            }
        }
    };
    private MediaRecorder mediaRecorder;
    private long startTime;
    /**
     * Output file of the current recorder, or the picked file in confirm mode; a new temp file
     * replaces it on each prepareRecorder call.
     */
    private File previewFile;
    private SimpleCallback<FilePresenter> localCallback;

    /**
     * Holds the presenter for the copy last made by saveAudio, which triggerAddItem then sends on.
     */
    private FilePresenter audioPresenter;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == FILE_REQUEST_CODE) {
            File pickedFile = FileHelper.saveContentFile(getContext().getContentResolver(), data.getData());
            // In confirm mode the picked file takes the place of the recording file so the
            // preview's accept path saves it.
            if (confirmEach) {
                previewFile = pickedFile;
                preparePreview(previewFile);
            } else {
                // Must precede triggerAddItem because it sets audioPresenter.
                saveAudio(pickedFile);
                triggerAddItem(audioPresenter);
            }
        }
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
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            prepareRecorder();
        } else {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQ_CODE_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQ_CODE_PERMISSION) {
            // An empty result array is handled as a denial, and a denial leaves the screen through
            // onBackPressed.
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                prepareRecorder();
            } else {
                onBackPressed();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mediaRecorder != null) {
            soundNoiseView.stop();
            // stop() is only called while recording, because MediaRecorder throws
            // IllegalStateException when stopped before it was started.
            if (isRecording) {
                mediaRecorder.stop();
                isRecording = false;
                recordActionButton.setActivated(false);
                addFileButton.setVisibility(View.VISIBLE);
            }
            mainHandler.removeCallbacks(countUpTimerRunnable);
            // The recorder is reset and released here; prepareRecorder builds a new one on the
            // next onStart or permission grant.
            mediaRecorder.reset();
            mediaRecorder.release();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("audio/*");
                startActivityForResult(intent, FILE_REQUEST_CODE);
            }
        });
        recordActionButton.setOnClickListener(new View.OnClickListener() {
                                                  @Override
                                                  public void onClick(View v) {
                                                      // Taps do nothing while no prepared recorder exists,
                                                      // for example after prepare() failed.
                                                      if (!isPrepared) {
                                                          return;
                                                      }
                                                      if (isRecording) {
                                                          stopRecording();
                                                          // In confirm mode the recorder is not rebuilt here;
                                                          // the preview's accept or cancel handler calls
                                                          // prepareRecorder.
                                                          if (confirmEach) {
                                                              preparePreview(previewFile);
                                                          } else {
                                                              saveAudio(previewFile);
                                                              triggerAddItem(audioPresenter);
                                                              // A stopped MediaRecorder cannot be started again
                                                              // without being configured anew, so a new recorder
                                                              // and temp file are made for the next take.
                                                              prepareRecorder();
                                                          }
                                                      } else {
                                                          startRecording();
                                                      }
                                                      isRecording = !isRecording;
                                                      recordActionButton.setActivated(isRecording);
                                                  }

                                                  private void startRecording() {
                                                      // The amplitude view is given the recorder before it
                                                      // starts.
                                                      soundNoiseView.displayAmplitude(mediaRecorder);
                                                      mediaRecorder.start(); // Recording is now started
                                                      startTime = System.currentTimeMillis();
                                                      mainHandler.post(countUpTimerRunnable);
                                                      addFileButton.setVisibility(View.GONE);
                                                  }

                                                  private void stopRecording() {
                                                      soundNoiseView.stop();
                                                      mediaRecorder.stop();
                                                      mainHandler.removeCallbacks(countUpTimerRunnable);
                                                      // Resets the label to zero minutes and zero seconds
                                                      // once the timer callbacks are removed.
                                                      recordTimerView.setText(getString(R.string.media_recorder_format, 0, 0));
                                                      addFileButton.setVisibility(View.VISIBLE);
                                                  }
                                              }
        );
    }

    /**
     * Changes confirmEach only when the key is present; the value is cast to Boolean and unboxed,
     * so it must be a JavaScript boolean.
     */
    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void setConfig(NativeObject jObject) {
        if (jObject.containsKey("confirmEach")) {
            confirmEach = (Boolean) jObject.get("confirmEach");
        }
    }

    /**
     * When set, finished items go to this callback instead of being fired as the item:add
     * JavaScript event.
     */
    public void setLocalCallback(SimpleCallback<FilePresenter> localCallback) {
        this.localCallback = localCallback;
    }

    private void hidePreview() {
        audioPreviewLayout.stop();
        audioRecordingLayout.setVisibility(View.VISIBLE);
        audioPreviewLayout.setVisibility(View.GONE);
    }

    /**
     * A null file logs a warning and leaves both layouts as they were. The accept handler reads
     * the previewFile field rather than this parameter, so it saves whatever file the field holds
     * when accept is clicked.
     */
    private void preparePreview(File previewFile) {
        if (previewFile == null) {
            Timber.w("AudioRecorder preparePreview received nonexistent previewFile.");
            return;
        }

        audioPreviewLayout.setVisibility(View.VISIBLE);
        audioRecordingLayout.setVisibility(View.GONE);
        audioPreviewLayout.preparePreview(previewFile, previewFile.getName());
        audioPreviewLayout.showConfirmationView(new ConfirmationListener() {
            @Override
            public void onAcceptClicked() {
                saveAudio(AudioRecorderFragment.this.previewFile);
                triggerAddItem(audioPresenter);
                prepareRecorder();
                hidePreview();
            }

            @Override
            public void onCancelClicked() {
                // Cancel discards the take; the next recording goes to a new temp file.
                prepareRecorder();
                hidePreview();
            }
        });
    }

    /**
     * Builds a recorder that writes MIC input as AAC in an MPEG-4 container at 96000 Hz and 320000
     * bit/s. The setters keep MediaRecorder's required order: source, then format, then output
     * file and encoder. The order matters because MediaRecorder throws IllegalStateException when
     * it is broken. On IOException isPrepared stays false, which blocks recording.
     */
    private void prepareRecorder() {
        isPrepared = false;
        previewFile = FileHelper.createNewTmpFile("audio/*");
        if (mediaRecorder != null) {
            // The previous recorder is released before it is replaced.
            mediaRecorder.release();
        }
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(previewFile.getPath());
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setAudioSamplingRate(96000);
        mediaRecorder.setAudioEncodingBitRate(320000);
        try {
            mediaRecorder.prepare();
            isPrepared = true;
        } catch (IOException e) {
            Timber.e(e);
        }
    }

    private void saveAudio(File file) {
        String filename = file.getName();
        // The copy keeps the source file's name inside the app's private files directory.
        File newFile = new File(getContext().getFilesDir(), filename);
        FileHelper.copyFileContent(file, newFile);
        audioPresenter = FilePresenterFactory.createFromFile(newFile);
    }

    /**
     * A local callback, when set, takes precedence over the JavaScript event.
     */
    private void triggerAddItem(FilePresenter presenter) {
        if (localCallback != null) {
            localCallback.onSuccess(presenter);
        } else {
            jsTriggerEvent(EVENT_ITEM_ADD, presenter);
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_audio_recorder;
    }


}
