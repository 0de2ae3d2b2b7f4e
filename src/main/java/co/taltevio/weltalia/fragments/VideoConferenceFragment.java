/*
 * Runs a two-party OpenTok video call inside a fragment, using session credentials and audio/video
 * flags that are set from script. A call starts only when apiKey, sessionId and token are all
 * non-empty, camera and microphone permissions are granted, and the fragment is resumed.
 * startVideoCall connects a Session. Its listener publishes the local camera once connected and
 * subscribes to the first incoming stream. endVideoCall releases publisher, session and subscriber
 * and empties the video container; it runs on stop, on session disconnect or error, on permission
 * denial and before every new call.
 */
package co.taltevio.weltalia.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.custom.views.PresenterImageView;

import com.opentok.android.BaseVideoRenderer;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;

import in.lannorel.st.rhinowrappers.annotations.CustomWrap;
import in.lannorel.st.rhinowrappers.annotations.ExposeStyle;
import in.lannorel.st.rhinowrappers.annotations.ExposeToJs;

import java.util.List;

import org.mozilla.javascript.NativeObject;

import timber.log.Timber;

/**
 * Fragment that controls the OpenTok video session.
 */
@CustomWrap(inherit = true)
public class VideoConferenceFragment extends BaseFragment {
    /**
     * These event names are registered in addOwnEvents and raised through jsTriggerEvent.
     */
    private static final String EVENT_END_CALL = "call:end";
    private static final String EVENT_DISCONNECTED = "call:disconnected";
    private static final String EVENT_ERROR = "call:error";
    /**
     * CAMERA and RECORD_AUDIO are requested together, so a result for this request carries exactly
     * two entries.
     */
    private static final int NR_OF_PERMISSIONS = 2;
    private static final int REQ_PERMISSIONS = 0x99;

    @BindView(R.id.callTimeView)
    View callTimeView;
    @BindView(R.id.cameraControlButton)
    PresenterImageView cameraControlButton;
    @BindView(R.id.endCallButton)
    View endCallButton;
    @BindView(R.id.micControlButton)
    PresenterImageView micControlButton;
    @BindView(R.id.switchCameraButton)
    View switchCameraButton;

    @BindView(R.id.videoContainer)
    ViewGroup videoContainer;
    @BindView(R.id.videoControlTray)
    View videoControlTray;

    /**
     * Non-null only from startVideoCall until the next endVideoCall.
     */
    private Session session;

    /**
     * The null check in onConnected keeps at most one publisher; endVideoCall sets it back to
     * null.
     */
    private Publisher publisher;

    /**
     * Only the first received stream is subscribed; later streams are ignored until endVideoCall
     * clears this field.
     */
    private Subscriber subscriber;

    private String apiKey;
    private String sessionId;
    private String token;

    /**
     * Both default to true; setConfig may change them at any time, and updateCallConfig applies
     * them only once a publisher exists.
     */
    private boolean audioAvailable = true;
    private boolean videoAvailable = true;

    private Session.SessionListener sessionListener = new Session.SessionListener() {
        @Override
        public void onConnected(Session session) {
            if (null == publisher) {
                publisher = new Publisher.Builder(getContext()).resolution(Publisher.CameraCaptureResolution.HIGH)
                    .build();
                publisher.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FIT);
                videoContainer.addView(publisher.getView());
                // Order matters: the view is added and the stream published first, then
                // cycleCamera switches the capture device, and only then can updateCallConfig
                // apply flags set before the connection. If cycleCamera fails, it ends the call
                // and publisher becomes null, so updateCallConfig does nothing.
                session.publish(publisher);
                cycleCamera();
                updateCallConfig();
            }
        }

        @Override
        public void onDisconnected(Session session) {
            // The call is released before the event is raised, so listeners see a fragment with no
            // session.
            endVideoCall();
            jsTriggerEvent(EVENT_DISCONNECTED);
        }

        @Override
        public void onStreamReceived(Session session, Stream stream) {
            if (null == subscriber) {
                subscriber = new Subscriber.Builder(getContext(), stream).build();
                subscriber.setSubscriberListener(subscriberListener);
                session.subscribe(subscriber);
                videoContainer.addView(subscriber.getView());
            }
        }

        @Override
        public void onStreamDropped(Session session, Stream stream) {
        }

        @Override
        public void onError(Session session, OpentokError opentokError) {
            endVideoCall();
            jsTriggerEvent(EVENT_ERROR);
        }
    };

    private SubscriberKit.SubscriberListener subscriberListener = new SubscriberKit.SubscriberListener() {
        @Override
        public void onConnected(SubscriberKit subscriberKit) {
        }

        @Override
        public void onDisconnected(SubscriberKit subscriberKit) {
        }

        @Override
        public void onError(SubscriberKit subscriberKit, OpentokError opentokError) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Fills the @BindView fields from the inflated view through the generated
        // VideoConferenceFragment_ViewBinding.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // A result with any other count, such as the empty arrays Android returns for an
        // interrupted request, is ignored and the call is left as it is.
        if (permissions.length != NR_OF_PERMISSIONS || grantResults.length != NR_OF_PERMISSIONS) {
            return;
        }

        if (REQ_PERMISSIONS == requestCode) {
            // Granted permissions without valid credentials also count as failure and raise
            // call:error.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED && isSessionDataSet()) {
                startVideoCall();
            } else {
                jsTriggerEvent(EVENT_ERROR);
                endVideoCall();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the call that onStop ended; startVideoCall ends any leftover session first.
        if (isSessionDataSet() && arePermissionsAllowed()) {
            startVideoCall();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // If permissions are missing here, onResume skips the call and onRequestPermissionsResult
        // starts it once both are granted.
        if (!arePermissionsAllowed()) {
            requestPermissions();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Every stop ends the call, so leaving the screen drops the session.
        endVideoCall();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_video_conference;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Activated marks camera and microphone as on.
        cameraControlButton.setActivated(true);
        micControlButton.setActivated(true);
        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cycleCamera();
            }
        });
        cameraControlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != publisher) {
                    // The button takes the new publishing state: while video is published, a click
                    // deactivates the button and stops video. Clicks before a publisher exists do
                    // nothing.
                    cameraControlButton.setActivated(!publisher.getPublishVideo());
                    publisher.setPublishVideo(!publisher.getPublishVideo());
                }
            }
        });
        micControlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != publisher) {
                    micControlButton.setActivated(!publisher.getPublishAudio());
                    publisher.setPublishAudio(!publisher.getPublishAudio());
                }
            }
        });
        endCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button doesn't end the call itself; it only raises call:end.
                jsTriggerEvent(EVENT_END_CALL);
            }
        });
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void setConfig(NativeObject config) {
        // Missing keys keep the current value. A present value is cast to Boolean, so a
        // non-boolean value throws ClassCastException and a null value throws NullPointerException
        // on unboxing.
        if (config.containsKey("audio")) {
            audioAvailable = (Boolean) config.get("audio");
        }
        if (config.containsKey("video")) {
            videoAvailable = (Boolean) config.get("video");
        }
        updateCallConfig();
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void setSessionData(String apiKey, String sessionId, String token) {
        this.apiKey = apiKey;
        this.sessionId = sessionId;
        this.token = token;
        // If the fragment isn't resumed or permissions are missing, onResume or
        // onRequestPermissionsResult starts the call later with these values.
        if (isResumed() && arePermissionsAllowed() && isSessionDataSet()) {
            startVideoCall();
        }
    }

    @Override
    protected void addOwnEvents(@NonNull List<String> events) {
        super.addOwnEvents(events);
        events.add(EVENT_END_CALL);
        events.add(EVENT_DISCONNECTED);
        events.add(EVENT_ERROR);
    }

    private boolean arePermissionsAllowed() {
        Context context = getContext();
        // A null context, as in a detached fragment, counts as not permitted.
        return context != null
            && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    private void cycleCamera() {
        // Any exception lands here. That includes a switch-camera click before a publisher exists,
        // where publisher.cycleCamera() throws NullPointerException, ending the call with
        // call:error.
        try {
            publisher.cycleCamera();
        } catch (Exception e) {
            Timber.e(e);
            endVideoCall();
            jsTriggerEvent(EVENT_ERROR);
        }
    }

    private void endVideoCall() {
        // Removes both the publisher and the subscriber view.
        videoContainer.removeAllViews();
        if ((null != publisher) && (null != session)) {
            session.unpublish(publisher);
            publisher.destroy();
            publisher = null;
        }
        if (null != session) {
            // The listener is detached before disconnecting, so this disconnect can't reach
            // onDisconnected, re-enter endVideoCall and raise call:disconnected.
            session.setSessionListener(null);
            session.disconnect();
            session = null;
        }
        // Cleared so the next session's first stream gets subscribed.
        subscriber = null;
    }

    private boolean isSessionDataSet() {
        // TextUtils.isEmpty treats null and "" alike, so unset and empty credentials both fail.
        boolean result = !TextUtils.isEmpty(apiKey)
            && !TextUtils.isEmpty(sessionId)
            && !TextUtils.isEmpty(token);
        if (!result) {
            Timber.e("Invalid VideoConference session. {API_KEY=%s; SESSION_ID=%s; TOKEN=%s}");
        }
        return result;
    }

    private void requestPermissions() {
        FragmentActivity activity = getActivity();
        if (null != activity) {
            // The fragment's own request, so the answer comes back to onRequestPermissionsResult.
            requestPermissions(
                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, REQ_PERMISSIONS);
        }
    }

    private void startVideoCall() {
        // Any existing session is ended first, so two sessions never run at once.
        endVideoCall();
        session = new Session.Builder(getContext(), apiKey, sessionId).build();
        session.setSessionListener(sessionListener);
        // The token is used only here, when connecting.
        session.connect(token);
    }

    private void updateCallConfig() {
        // Runs from setConfig and from onConnected. A false flag both stops publishing and hides
        // its button; for example, video false sets the camera button to GONE.
        if (null != publisher) {
            publisher.setPublishVideo(videoAvailable);
            cameraControlButton.setVisibility(videoAvailable ? View.VISIBLE : View.GONE);
            publisher.setPublishAudio(audioAvailable);
            micControlButton.setVisibility(audioAvailable ? View.VISIBLE : View.GONE);
        }
    }
}
