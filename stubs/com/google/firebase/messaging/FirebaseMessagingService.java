/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService, written for this project (the
 * Firebase SDK can't be had here), so the app builds and runs here. A plain Service: an Intent
 * started on it (as the system delivers a push, action com.google.firebase.MESSAGING_EVENT) is
 * read as a RemoteMessage from its extras and handed to onMessageReceived on the calling thread.
 * Nothing connects to Firebase.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            // Firebase calls this on a background thread, not the caller's.
            onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
