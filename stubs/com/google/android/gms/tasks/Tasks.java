/*
 * Stand-in for Play services' Tasks, written for this project (Play services can't be had here),
 * so the app builds and runs here: forResult makes a task that is already complete and successful,
 * and calls each listener added to it at once, on the caller's thread.
 */
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(final TResult result) {
        return new Task<TResult>() {
            @Override
            public boolean isSuccessful() {
                return true;
            }

            @Override
            public TResult getResult() {
                return result;
            }

            @Override
            public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
                // Play services runs this on the main thread.
                listener.onComplete(this);
                return this;
            }
        };
    }
}
