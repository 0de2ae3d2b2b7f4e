/*
 * Measures the milliseconds since start() with SystemClock.elapsedRealtime, which keeps counting
 * while the device sleeps.
 */
package co.taltevio.weltalia.custom;

import android.os.SystemClock;

public class Stopwatch {

    private long startTime;

    public long getCurrentTimeMilliseconds() {
        return SystemClock.elapsedRealtime() - startTime;
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    public void stop() {
        startTime = 0;
    }


}
