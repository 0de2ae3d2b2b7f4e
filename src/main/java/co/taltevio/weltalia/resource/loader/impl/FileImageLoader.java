/*
 * Decodes the image file named by a FilePresenterData into a Bitmap inside a Single and stores it
 * in ImageCache under the file:: key before emitting. The presenter data is read when loadImage is
 * called. Decoding runs on the computation scheduler, and the result arrives on the Android main
 * thread.
 */
package co.taltevio.weltalia.resource.loader.impl;

import android.graphics.Bitmap;

import co.taltevio.weltalia.custom.views.PresenterImageView;
import co.taltevio.weltalia.database.ImageCache;
import co.taltevio.weltalia.helpers.ImageHelper;
import co.taltevio.weltalia.resource.FilePresenter;
import co.taltevio.weltalia.resource.data.FilePresenterData;
import co.taltevio.weltalia.resource.data.ImageResource;
import co.taltevio.weltalia.resource.data.PresenterData;
import co.taltevio.weltalia.resource.loader.ImageLoader;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class FileImageLoader implements ImageLoader {

    @Override
    public Single<ImageResource> loadImage(final PresenterImageView view, FilePresenter presenter) {
        return Single.just(presenter.getPresenterData())
                .map(new Function<PresenterData, ImageResource>() {
                    @Override
                    public ImageResource apply(PresenterData data) throws Exception {
                        // A wrong presenter data type fails this cast inside the map, so the
                        // subscriber receives it as an error.
                        FilePresenterData presenterData = (FilePresenterData) data;

                        Bitmap out = ImageHelper.loadFileImage(new File(presenterData.filePath()));
                        // For the path /data/pic.png the bitmap is cached as file::/data/pic.png
                        // and then wrapped in a Bitmap-based ImageResource.
                        ImageCache.INSTANCE.put(data.getCacheKey(), out);

                        return new ImageResource(out);
                    }
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
