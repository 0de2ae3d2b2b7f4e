/*
 * Stand-in for Play services' OnCompleteListener, written for this project (Play services can't
 * be had here), so the app builds and runs here.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
