/*
 * Fakes the HTTP layer for script code. Callers queue canned responses with enqueueResponse, and
 * each request takes the oldest one and replays it to the script callback on the main thread after
 * that response's delay. The queue is one static list shared by every caller, so responses are
 * used in the order they were queued, one per request, whatever the request options say. The
 * options are only logged.
 */
package co.taltevio.weltalia.network;

import android.os.Handler;
import android.os.Looper;

import co.taltevio.weltalia.annotations.JsInterface;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.interfaces.js.Callback;
import co.taltevio.weltalia.models.RequestOptions;
import co.taltevio.weltalia.utils.Serializers;

import java.util.ArrayList;

import timber.log.Timber;

public class MockHttpModule {

    private static ArrayList<MockResponse> queuedResponses = new ArrayList<>();

    /**
     * Returns null and schedules nothing when the queue is empty, so callers must handle a null
     * call. Otherwise the head response is removed before its callback is posted, so two quick
     * requests get the first and second queued responses in turn.
     */
    @JsInterface
    public static MockCall request(final RequestOptions options, final Callback callback) {

        if (queuedResponses.isEmpty()) {
            Timber.e("No queued responses to use for callback!");
            return null;
        }
        final MockResponse response = queuedResponses.remove(0);

        // A Handler on the main looper makes the callback run on the main thread after delayMs, no
        // matter which thread called request.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // On success the code and headers are passed as text, so a code of 200 arrives as
                // "200" and null headers arrive as "null". On failure every field except the delay
                // is ignored.
                if (response.success) {
                    JsHelper.successCallback(callback, String.valueOf(response.code),
                            response.message, String.valueOf(response.headers), response.body);
                } else {
                    JsHelper.failCallback(callback, new Object[]{"Failure!"});
                }
            }
        }, response.delayMs);

        MockCall call = new MockCall();

        Timber.d("Created call " + call.hashCode() + " with options: " +
                Serializers.INSTANCE.getGSON().toJson(options));

        return call;
    }

    /**
     * Appends to the end of the shared queue, so responses are consumed first in, first out.
     */
    public static void enqueueResponse(int code, String message, String headers, String body,
                                       boolean success, int delayMs) {
        queuedResponses.add(new MockResponse(code, message, headers, body, success, delayMs));
    }

    public static class MockResponse {

        boolean success;
        int code;
        String message;
        String headers;
        String body;
        int delayMs;

        public MockResponse(int code, String message, String headers, String body, boolean success,
                            int delayMs) {
            this.success = success;
            this.code = code;
            this.message = message;
            this.headers = headers;
            this.body = body;
            this.delayMs = delayMs;
        }
    }

    /**
     * Handle returned to script code; cancel only logs the call's hash code.
     */
    public static class MockCall {

        public void cancel() {
            Timber.d("Canceled call " + hashCode());
        }
    }
}
