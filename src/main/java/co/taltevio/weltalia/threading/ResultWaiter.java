/*
 * Passes one value from a producer thread to threads that block until it arrives, using a latch
 * with a count of one.
 */
package co.taltevio.weltalia.threading;

import java.util.concurrent.CountDownLatch;

import timber.log.Timber;

public class ResultWaiter<T> {

    private CountDownLatch mLatch;
    private T mResult;

    public ResultWaiter() {
        mLatch = new CountDownLatch(1);
    }

    public void setResult(T result) {
        // The value is written before countDown, so a thread that returns from await sees it.
        this.mResult = result;
        mLatch.countDown();
    }

    public T getResult() {
        try {
            mLatch.await();
        } catch (InterruptedException e) {
            // An interrupt ends the wait early, and the result returned may still be null.
            Timber.e(e);
        }

        return mResult;
    }
}
