/*
 * Turns each incoming Firebase Cloud Messaging push into a local notification. onMessageReceived
 * logs the sender and body, then reads title and body from the message's notification payload and
 * passes them to showSimpleNotification.
 */
package co.taltevio.weltalia.firebase_messaging

import co.taltevio.weltalia.utils.showSimpleNotification

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import timber.log.Timber

class FirebaseMessagingHandler : FirebaseMessagingService() {

    /**
     * This is called when message is received.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        Timber.d("From: ${remoteMessage?.from}")

        Timber.d("Notification Message Body: ${remoteMessage?.notification?.body}")

        // A missing message, payload or field becomes an empty string, so a data-only push still
        // shows a notification, with empty text.
        val title = remoteMessage?.notification?.title ?: ""
        val body = remoteMessage?.notification?.body ?: ""

        showSimpleNotification(
                this@FirebaseMessagingHandler,
                1,
                title,
                body,
                "call_sound",
                null,
                null
        )
    }
}
