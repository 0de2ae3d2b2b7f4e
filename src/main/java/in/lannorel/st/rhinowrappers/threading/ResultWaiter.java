/*
 * One-shot handoff of a value between threads: getResult blocks until setResult has been called at
 * least once.
 */
package in.lannorel.st.rhinowrappers.threading;

import java.util.concurrent.CountDownLatch;

public class ResultWaiter<T> {
    private CountDownLatch mLatch = new CountDownLatch(1);
    private T mResult;

    public void setResult(T result) {
        this.mResult = result;
        // The latch starts at one, so only the first call releases waiters; later calls just
        // overwrite mResult.
        mLatch.countDown();
    }

    public T getResult() {
        try {
            mLatch.await();
        } catch (InterruptedException e) {
            // If interrupted, waiting stops and the current mResult, possibly still null, is
            // returned.
            e.printStackTrace();
        }
        return mResult;
    }
}
