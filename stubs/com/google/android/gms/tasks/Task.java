/*
 * Stand-in for Play services' com.google.android.gms.tasks.Task, written for this project (Play
 * services can't be had here), so the app builds and runs here. Only the members the code calls.
 */
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    /** Calls the listener once the task is complete (at once for an already complete task). */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
