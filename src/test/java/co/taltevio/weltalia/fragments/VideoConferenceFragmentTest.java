/*
 * Shows the video-conference card from a script and drives a call through the OpenTok Session and
 * Publisher objects the card creates. It checks the views in videoContainer, the publish flags,
 * and the call events sent back to the script. showCard can grant camera and microphone first,
 * then launches the app and displays the card with session data and config. It waits until the
 * card is resumed and, when permissions were granted, until the card's own camera view is in
 * place. Each test then works on Session.getLatest, and callEvents reads back only the script
 * events that start with 'call:'.
 */
package co.taltevio.weltalia.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.TestApp;
import co.taltevio.weltalia.activities.BaseActivity;

import com.opentok.android.Publisher;
import com.opentok.android.Session;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/**
 * The video-conference card as a script makes and shows it, with the OpenTok stand-in playing the
 * service and the other side of the call.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoConferenceFragmentTest {

    /**
     * Both fields are set by showCard, which each test calls before using them.
     */
    private BaseActivity activity;
    private VideoConferenceFragment card;

    /**
     * Launches the app and shows the card from a script, with session data and config; events
     * the card sends go to the script's events.
     */
    private void showCard(final boolean permissionsGranted) {
        // Without this grant the card has to ask for the permissions at run time, which the denied
        // test answers itself.
        if (permissionsGranted) {
            Shadows.shadowOf(RuntimeEnvironment.getApplication())
                    .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        }
        activity = (BaseActivity) TestApp.launch();
        TestApp.settle();
        // The handler is wrapped in the Java EventHandler class through the script's Packages
        // access, and String(key) stores each key as a script string.
        TestApp.js("var events = [];"
                + "var card = createCard('videoconference');"
                + "card.setEventHandler(new Packages.co.taltevio.weltalia.interfaces.js.EventHandler("
                + "  {onEvent: function (key, data) { events.push(String(key)); }}));"
                + "card.setSessionData('api-key', 'session-1', 'token-1');"
                + "card.setConfig({audio: true, video: true});"
                + "_display({card: card});");
        // Waits until the container's fragment is this card and resumed. With permissions it also
        // waits for at least one child in videoContainer.
        TestApp.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
                // with the permissions: connected and published, the own camera view is in the
                // card's videoContainer
                return shown instanceof VideoConferenceFragment && shown.isResumed() && (!permissionsGranted
                        || ((ViewGroup) shown.getView().findViewById(R.id.videoContainer)).getChildCount() > 0);
            }
        });
        // Read only after the wait, so the cast finds the resumed card.
        card = (VideoConferenceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * join() uses commas, so a single call event compares as its plain name and no call event
     * gives an empty string.
     */
    private static Object callEvents() {
        return TestApp.js("events.filter(function (e) { return e.indexOf('call:') == 0; }).join()");
    }

    @Test
    public void callShowsOwnCameraTakesRemoteStreamAndButtonsWork() {
        showCard(true);
        Session session = Session.getLatest();
        assertEquals("session-1", session.getSessionId());
        // The session's first publisher. Before any remote stream arrives, its view is the only
        // child of videoContainer.
        Publisher publisher = (Publisher) session.getPublishers().get(0);
        ViewGroup videoContainer = card.getView().findViewById(R.id.videoContainer);
        assertEquals(1, videoContainer.getChildCount());
        assertSame(publisher.getView(), videoContainer.getChildAt(0));

        // A remote stream makes the card create one subscriber, whose view is added after the
        // publisher's, at index 1.
        session.simulateStreamReceived("remote-1");
        TestApp.settle();
        assertEquals(1, session.getSubscribers().size());
        assertEquals("remote-1", session.getSubscribers().get(0).getStream().getStreamId());
        assertSame(session.getSubscribers().get(0).getView(), videoContainer.getChildAt(1));

        int camera = publisher.getCameraId();
        card.getView().findViewById(R.id.switchCameraButton).performClick();
        // Worked example: from camera 0 the switch is expected to give 1 - 0 = 1, and from camera
        // 1 it is expected to give 0.
        assertEquals(1 - camera, publisher.getCameraId());

        View cameraButton = card.getView().findViewById(R.id.cameraControlButton);
        // Each control button's activated state follows its publish flag: off after one tap and on
        // again after a second tap.
        cameraButton.performClick();
        assertFalse(publisher.getPublishVideo());
        assertFalse(cameraButton.isActivated());
        View micButton = card.getView().findViewById(R.id.micControlButton);
        micButton.performClick();
        assertFalse(publisher.getPublishAudio());
        assertFalse(micButton.isActivated());
        micButton.performClick();
        assertTrue(publisher.getPublishAudio());
        assertTrue(micButton.isActivated());

        // video switched off by config: no video and no toggle; audio, absent here, stays on
        TestApp.js("card.setConfig({video: false});");
        TestApp.settle();
        assertFalse(publisher.getPublishVideo());
        assertEquals(View.GONE, cameraButton.getVisibility());
        assertTrue(publisher.getPublishAudio());
        assertEquals(View.VISIBLE, micButton.getVisibility());

        // Ending the call sends exactly one call event to the script, 'call:end'.
        card.getView().findViewById(R.id.endCallButton).performClick();
        TestApp.settle();
        assertEquals("call:end", callEvents());
    }

    @Test
    public void serviceErrorEndsCallAndSendsCallError() {
        showCard(true);
        Session session = Session.getLatest();
        // A session error ends the call: the card sends 'call:error', every view leaves
        // videoContainer, and the session is no longer connected.
        session.simulateError("lost connection");
        TestApp.settle();
        assertEquals("call:error", callEvents());
        assertEquals(0, ((ViewGroup) card.getView().findViewById(R.id.videoContainer)).getChildCount());
        assertFalse(session.isConnected());
    }

    @Test
    public void deniedPermissionsSendCallError() {
        showCard(false);
        // The card asks for camera and microphone together in one request, in that order.
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                request.requestedPermissions);
        // the user denies: the system answers the activity with the request's code
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        TestApp.settle();
        assertEquals("call:error", callEvents());
    }
}
