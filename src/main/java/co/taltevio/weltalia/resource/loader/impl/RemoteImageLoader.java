/*
 * Downloads a remote image and turns it into an ImageResource. The HTTP response Single from
 * HttpModule is mapped on the io scheduler. The body is decoded into a Bitmap, the Bitmap is
 * stored in ImageCache under the data's cache key, and it is then wrapped. The response is closed
 * on every path. Subscribers receive the result on the main thread.
 */
package co.taltevio.weltalia.resource.loader.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import co.taltevio.weltalia.custom.views.PresenterImageView;
import co.taltevio.weltalia.database.ImageCache;
import co.taltevio.weltalia.network.HttpModule;
import co.taltevio.weltalia.resource.FilePresenter;
import co.taltevio.weltalia.resource.data.ImageResource;
import co.taltevio.weltalia.resource.data.RemotePresenterData;
import co.taltevio.weltalia.resource.loader.ImageLoader;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import okhttp3.Response;

import timber.log.Timber;

public class RemoteImageLoader implements ImageLoader {

    @Override
    public Single<ImageResource> loadImage(PresenterImageView imageView, FilePresenter filePresenter) {

        // This throws ClassCastException unless the presenter carries RemotePresenterData.
        final RemotePresenterData remotePresenterData = (RemotePresenterData) filePresenter.getPresenterData();

        Single<Response> responseSingle = HttpModule.INSTANCE.downloadFile(remotePresenterData);

        return responseSingle
                .map(new Function<Response, ImageResource>() {
                    @Override
                    public ImageResource apply(Response response) {
                        try {
                            // BitmapFactory returns null for bytes it cannot decode. That null is
                            // neither cached nor wrapped.
                            Bitmap decodedBitmap = BitmapFactory.decodeStream(response.body().byteStream());
                            if (decodedBitmap == null) {
                                return null;
                            }
                            // The bitmap is cached before it is wrapped, so the cache entry exists
                            // by the time a subscriber sees the result.
                            ImageCache.INSTANCE.put(remotePresenterData.getCacheKey(), decodedBitmap);
                            return new ImageResource(decodedBitmap);
                        } catch (Exception e) {
                            // Any failure while reading or decoding is logged at debug level and
                            // turned into a null result, not rethrown. This includes a null body,
                            // which gives a NullPointerException.
                            Timber.d(e);
                            return null;
                        } finally {
                            // Closing in finally also covers the early null return and the catch
                            // path.
                            response.close();
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
