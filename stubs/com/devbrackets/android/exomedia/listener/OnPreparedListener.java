/*
 * Stand-in for ExoMedia 4.x (com.devbrackets.android.exomedia; only 5.0.0 is served, a rewrite
 * without these members), written for this project so the app builds and runs here.
 */
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}
