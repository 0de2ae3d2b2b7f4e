/*
 * Robolectric tests of four paths. The manifest routes the messaging action to
 * FirebaseMessagingHandler, which turns a message into a notification; below API 26 that
 * notification carries the call sound itself; HttpModule.pingApi POSTs the instance token as JSON;
 * and crash reporting is live once the application has started. Each test builds its own inputs,
 * and the ping test runs its own local HTTP server.
 */
package co.taltevio.weltalia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import co.taltevio.weltalia.firebase_messaging.FirebaseMessagingHandler;
import co.taltevio.weltalia.network.HttpModule;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Push messages as the system delivers them to the app's messaging service, the ping that hands
 * the instance token to the backend, and crash reporting set up at the app's start; the Firebase,
 * Crashlytics and Fabric parts are the stand-ins of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAndCrashReportingTest {

    /**
     * Both the manifest lookup and the delivered messages use this action; if it differs from the
     * manifest's, the first assert sees zero services.
     */
    private static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    @Test
    public void pushMessageShowsNotificationOnDefaultChannel() {
        Application app = RuntimeEnvironment.getApplication();
        // the manifest registers the handler for the messaging event
        List<ResolveInfo> services = app.getPackageManager()
                .queryIntentServices(new Intent(MESSAGING_EVENT).setPackage(app.getPackageName()), 0);
        assertEquals(1, services.size());
        assertEquals(FirebaseMessagingHandler.class.getName(), services.get(0).serviceInfo.name);

        Intent message = new Intent(MESSAGING_EVENT);
        message.putExtra("from", "sender-1");
        message.putExtra("gcm.notification.title", "Incoming call");
        message.putExtra("gcm.notification.body", "Anna is calling");
        // startCommand(0, 1) delivers the message with no flags and start id 1, after create, in
        // the same order the system uses.
        Robolectric.buildService(FirebaseMessagingHandler.class, message).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The test expects the handler to post under notification id 1; otherwise getNotification
        // returns null and the next line throws.
        Notification notification = shadowOf(manager).getNotification(1);
        String defaultChannel = app.getString(R.string.default_channel_id);
        assertEquals(defaultChannel, notification.getChannelId());
        // The title comes first and then the body, as the two text lines in the notification's
        // extras.
        assertArrayEquals(new CharSequence[]{"Incoming call", "Anna is calling"},
                notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
        // the channel was made by NotificationConfigurable at the start; from API 26 the
        // notification leaves the sound to it
        assertNotNull(manager.getNotificationChannel(defaultChannel));
        assertNull(notification.sound);
    }

    @Test
    public void belowApi26NotificationCarriesCallSound() {
        Application app = RuntimeEnvironment.getApplication();
        // an API 25 device: no channels, the sound goes on the notification itself
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT changes only while the service builds the notification; the finally block
        // restores it even when the service throws, so later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            Intent message = new Intent(MESSAGING_EVENT);
            message.putExtra("gcm.notification.title", "Incoming call");
            message.putExtra("gcm.notification.body", "Anna is calling");
            Robolectric.buildService(FirebaseMessagingHandler.class, message).create().startCommand(0, 1);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.call_sound), notification.sound);
    }

    @Test
    public void pingSendsInstanceToken() throws Exception {
        // With capacity one, offer never blocks the server thread and a second request is dropped,
        // so the test reads only the first.
        final BlockingQueue<String> bodies = new ArrayBlockingQueue<>(1);
        // Port 0 lets the system pick a free loopback port, which is read back below; a backlog of
        // 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/api/ping", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                bodies.offer(exchange.getRequestMethod() + " "
                        + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                // A length of -1 tells the server that the response has no body.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        server.start();
        try {
            HttpModule.INSTANCE.pingApi("http://127.0.0.1:" + server.getAddress().getPort() + "/api/ping");
            // Waits up to 20 seconds for the server thread; a null result on timeout fails the
            // next assert.
            String request = bodies.poll(20, TimeUnit.SECONDS);
            assertTrue("ping sent", request != null && request.startsWith("POST "));
            String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
            // The stored line is the method, a space and then the body, so substring(5) drops
            // "POST " and leaves the JSON, whose fcmtoken must equal the instance token.
            assertEquals(token, new JSONObject(request.substring(5)).getString("fcmtoken"));
        } finally {
            // Stops at once, with no grace period for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void crashReportingIsSetUpAtStart() {
        assertTrue(Fabric.isInitialized());
        // Expects Crashlytics to be the first registered kit; any other first kit makes the cast
        // throw.
        Crashlytics crashlytics = (Crashlytics) Fabric.with(RuntimeEnvironment.getApplication()).getKits().get(0);
        assertFalse(crashlytics.core.isDisabled());
    }
}
