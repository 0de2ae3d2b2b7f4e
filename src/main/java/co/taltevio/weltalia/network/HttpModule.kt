/*
 * Lazily builds one shared OkHttp client with file-backed persistent cookies and an optional disk
 * cache, and sends JavaScript-facing requests through it, reporting each result to a JS callback.
 * Downloads use a separate client with its own cache directory. They run on the IO scheduler and
 * deliver the saved file on the Android main thread. A ping flow first fetches the Firebase
 * instance token and then posts it as JSON. Every request built here gets the standard headers
 * through addHeaders, and both clients use the same FileCookieStorage object.
 */
package co.taltevio.weltalia.network

import co.taltevio.weltalia.annotations.JsInterface
import co.taltevio.weltalia.configurables.FileManagerConfigurable
import co.taltevio.weltalia.extensions.safeOnError
import co.taltevio.weltalia.extensions.safeOnSuccess
import co.taltevio.weltalia.extensions.toFullPath
import co.taltevio.weltalia.helpers.FileHelper
import co.taltevio.weltalia.helpers.JsHelper
import co.taltevio.weltalia.interfaces.js.Callback
import co.taltevio.weltalia.models.RequestOptions
import co.taltevio.weltalia.resource.data.RemotePresenterData
import com.google.firebase.iid.FirebaseInstanceId
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import okhttp3.Cache
import okhttp3.Call
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

/**
 * Supplies basic HTTP utilities. Contains OkHttpClient instance shared across library.
 */
object HttpModule {

    /**
     * General OkHttp client used by entire library and made available to the user.
     */
    val okHttpClient: OkHttpClient by lazy {
        // The client is built on the first read of okHttpClient, and later reads reuse the same
        // instance.
        OkHttpClient.Builder().apply {
            cookieJar(PersistentCookieJar(FileCookieStorage))

            // A failure while getting the cache directory is only logged, so the client is still
            // built, just without a disk cache; a null directory also skips the cache.
            try {
                // When a directory is available, the cache is capped at 1,000,000 bytes.
                FileManagerConfigurable.fileManager.getCacheDir()?.let { cacheDir ->
                    cache(Cache(cacheDir, 1000000L))
                }
            } catch (e: Exception) {
                Timber.d(e, "Cache is not applied.")
            }
        }.build()
    }

    /**
     * Enqueues the request and returns the Call at once, so the caller can cancel it. Any
     * IOException reaches the JS callback only as the fixed text "Failure!". Every received
     * response, including non-2xx ones, goes to the success callback with its status code and
     * message.
     */
    @JsInterface
    fun request(requestOptions: RequestOptions, callback: Callback): Call {
        return makeRequest(requestOptions, object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: IOException) {
                JsHelper.failCallback(callback, "Failure!")
            }

            override fun onResponse(call: okhttp3.Call, response: Response) {
                // The body is read fully into a string, and a response without a body yields an
                // empty string.
                JsHelper.successCallback(
                    callback,
                    response.code(),
                    response.message(),
                    response.body()?.string() ?: ""
                )
            }
        })
    }

    private fun makeRequest(requestOptions: RequestOptions, callback: okhttp3.Callback): okhttp3.Call {
        // A JSON body is attached only when data is non-null; otherwise the method is sent with no
        // body.
        val requestBody = if (requestOptions.data != null)
            RequestBody.create(MediaType.parse("application/json"), requestOptions.data)
        else null
        val request = Request.Builder()
            .method(requestOptions.type.toString(), requestBody)
            .url(requestOptions.url).addHeaders {
            // Headers from the request options are added before the standard headers.
            addRequestOptionsHeaders(requestOptions)
            addStandardHeaders()
        }.build()
        // apply returns the same Call after enqueueing it, so the caller gets a handle to the
        // running request.
        return okHttpClient.newCall(request).apply {
            enqueue(callback)
        }
    }

    /**
     * Method used to download file from given [RemotePresenterData] URL to the local filesystem.
     */
    fun saveRemoteFile(remotePresenterData: RemotePresenterData): Single<File> {
        // The file name is the last path segment of the response's request URL, so a URL ending in
        // /files/report.pdf is saved as report.pdf.
        return downloadFile(remotePresenterData).flatMap { response ->
            FileHelper.saveDownloadedFile(response, response.request().url().pathSegments()[response.request().url().pathSize() - 1])
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Downloads a file from given [RemotePresenterData] URL
     */
    fun downloadFile(remotePresenterData: RemotePresenterData): Single<Response> {
        // execute() blocks inside the Single, so it has to be subscribed off the main thread, as
        // saveRemoteFile does.
        return Single.create<Response> { emitter ->
            val httpUrl = HttpUrl.parse(remotePresenterData.url().toFullPath())

            // A URL that cannot be parsed fails with a NullPointerException before any network
            // work.
            if (httpUrl == null) {
                emitter.safeOnError(NullPointerException())
                return@create
            }

            val request = Request.Builder().url(httpUrl).addHeaders {
                addStandardHeaders()
            }.build()

            try {
                // On success the open response goes to the subscriber, which must read and close
                // it. On a non-2xx status it is closed here before the error is emitted.
                with(basicAuthOkHttpClient().newCall(request).execute()) {
                    if (isSuccessful) {
                        emitter.safeOnSuccess(this)
                    } else {
                        close()
                        emitter.safeOnError(RuntimeException("Failed to GET remote file."))
                    }
                }
            } catch (throwable: Throwable) {
                // Network and I/O exceptions thrown by execute() become errors of the Single.
                emitter.safeOnError(throwable)
            }
        }
    }

    /**
     * OkHttpClient with its own cache directory and persistent cookies.
     */
    internal fun basicAuthOkHttpClient(): OkHttpClient {
        // Each call builds a new client with an "appro-cache" subdirectory capped at
        // CACHE_MAX_SIZE.
        val cacheDirectory = FileHelper.createDir(FileManagerConfigurable.fileManager.getCacheDir(), "appro-cache")
        return OkHttpClient.Builder()
                .cache(Cache(cacheDirectory, CACHE_MAX_SIZE))
                .cookieJar(PersistentCookieJar(FileCookieStorage))
                .build()
    }

    /**
     * Creates a call for a basic request to the given URL.
     */
    fun basicHttpCall(url: String): Call {
        // The call is only created here; the caller executes or enqueues it.
        return okHttpClient.newCall(basicOkHttpRequest(url))
    }

    /**
     * Subscribes without any handlers and returns at once, so the caller never sees the result.
     */
    fun pingApi(url: String) {
        getFcmToken()
            .flatMap { makePingRequest(generatePingPayload(url, it)) }
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    /**
     * Success is emitted only from onResponse, after the response is closed, so its body can no
     * longer be read downstream. onFailure only logs.
     */
    internal fun makePingRequest(request: Request): Single<Response> {
        return Single.create {
            okHttpClient.newCall(request).enqueue(object : okhttp3.Callback {
                override fun onFailure(call: okhttp3.Call, e: IOException) {
                    Timber.d("ping failed")
                }

                override fun onResponse(call: okhttp3.Call, response: Response) {
                    Timber.d("ping success")
                    response.close()
                    it.safeOnSuccess(response)
                }

            })
        }
    }

    internal fun generatePingPayload(url: String, fcmToken: String): Request {
        val body = getPingPayloadBody(fcmToken)
        Timber.d("Ping @$url body=$body")

        return Request.Builder().post(body).url(url).addHeaders {
            addStandardHeaders()
        }.build()
    }

    /**
     * The token is stored with fixed version and build fields, e.g.
     * {"fcmtoken":"abc","version":"3.0.0","build":5}.
     */
    private fun getPingPayloadBody(fcmToken: String): RequestBody {
        val type = MediaType.parse("application/json")
        val payload = JSONObject()

        try {
            payload.put("fcmtoken", fcmToken)
            payload.put("version", "3.0.0")
            payload.put("build", 5)
        } catch (e: JSONException) {
            // The exception is only logged, and the body keeps any fields put before it.
            Timber.e(e)
        }

        return RequestBody.create(type, payload.toString())
    }

    /**
     * Emits when the Firebase task completes. A failed task emits an empty token, so the ping
     * still runs.
     */
    private fun getFcmToken(): Single<String> {
        return Single.create<String> { emitter ->
            FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Timber.d("Firebase getInstanceId failed")
                    emitter.safeOnSuccess("")
                } else {
                    // Get new Instance ID token
                    emitter.safeOnSuccess(task.result?.token)
                }
            }

        }
    }

    /**
     * Kinds of request failure.
     */
    enum class FailureType {
        SERVER_UNREACHABLE,
        UNAUTHORIZED,
        DESERIALIZATION_FAILED,
        OTHER
    }
}
