/*
 * Stand-in for Firebase's FirebaseInstanceId, written for this project (the Firebase SDK can't be
 * had here), so the app builds and runs here. getInstanceId() answers a completed task with a
 * local token made once per install (a random UUID kept in the application's SharedPreferences;
 * only in memory when no application is running). Nothing connects to Firebase.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String PREFS = "firebase_instance_id_standin";
    private static final String KEY_TOKEN = "token";
    private static FirebaseInstanceId instance;

    private String token;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String value = token();
        // Complete at once, unlike Firebase, whose task may complete later.
        return Tasks.<InstanceIdResult>forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return value;
            }
        });
    }

    private synchronized String token() {
        Context app = currentApplication();
        if (app != null) {
            SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String stored = prefs.getString(KEY_TOKEN, null);
            if (stored == null) {
                stored = "local-" + UUID.randomUUID();
                prefs.edit().putString(KEY_TOKEN, stored).commit();
            }
            return stored;
        }
        if (token == null) {
            token = "local-" + UUID.randomUUID();
        }
        return token;
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception | LinkageError e) {
            return null;
        }
    }
}
