/*
 * Loads a database attachment as a Bitmap inside an RxJava Single and caches it before emitting.
 * The presenter data is read eagerly when loadImage is called. The decode and the cache put run on
 * the computation scheduler, and the result is delivered on the Android main thread.
 */
package co.taltevio.weltalia.resource.loader.impl;

import android.graphics.Bitmap;

import co.taltevio.weltalia.configurables.DatabaseConfigurable;
import co.taltevio.weltalia.custom.views.PresenterImageView;
import co.taltevio.weltalia.database.DatabaseReadModule;
import co.taltevio.weltalia.database.ImageCache;
import co.taltevio.weltalia.helpers.ImageHelper;
import co.taltevio.weltalia.resource.FilePresenter;
import co.taltevio.weltalia.resource.data.DatabasePresenterData;
import co.taltevio.weltalia.resource.data.ImageResource;
import co.taltevio.weltalia.resource.data.PresenterData;
import co.taltevio.weltalia.resource.loader.ImageLoader;

import com.couchbase.lite.Attachment;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class DatabaseImageLoader implements ImageLoader {


    @Override
    public Single<ImageResource> loadImage(final PresenterImageView view, FilePresenter presenter) {
        // Single.just captures the presenter data at call time, on the caller's thread; only the
        // map step runs later, after subscription.
        return Single.just(presenter.getPresenterData())
                .map(new Function<PresenterData, ImageResource>() {
                    @Override
                    public ImageResource apply(@NonNull PresenterData presenterData) throws Exception {
                        DatabasePresenterData databasePresenterData = (DatabasePresenterData) presenterData;

                        DatabaseReadModule readModule = DatabaseConfigurable.INSTANCE.getDbModule(databasePresenterData.databaseName());

                        // A failed cast or lookup inside the map is emitted to the subscriber as
                        // an error rather than thrown from loadImage.
                        Attachment attachment = readModule.getAttachment(databasePresenterData.documentId(),
                                databasePresenterData.attachmentId());

                        Bitmap bitmap = ImageHelper.loadAttachmentImage(attachment);
                        // The bitmap is stored under the presenter data's cache key, for example
                        // database::doc1;cover.png, before the ImageResource is emitted.
                        ImageCache.INSTANCE.put(presenterData.getCacheKey(), bitmap);

                        return new ImageResource(bitmap);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.computation());

    }

}
