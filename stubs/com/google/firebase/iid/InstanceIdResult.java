/*
 * Stand-in for Firebase's InstanceIdResult, written for this project (the Firebase SDK can't be
 * had here), so the app builds and runs here.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
