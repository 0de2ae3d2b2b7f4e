/*
 * Turns a remote document into a Uri and passes it to a FallbackLoadListener. When the data asks
 * for authentication, HttpModule saves the file on the io scheduler. Then, on the main thread, the
 * configured file manager turns that file into a Uri for onDocumentLoaded. A failed download is
 * logged and reported through onError. Without authentication the remote URL is parsed and handed
 * over at once.
 */
package co.taltevio.weltalia.resource.loader.impl;

import android.net.Uri;

import co.taltevio.weltalia.configurables.FileManagerConfigurable;
import co.taltevio.weltalia.network.HttpModule;
import co.taltevio.weltalia.resource.FallbackLoadListener;
import co.taltevio.weltalia.resource.data.PresenterData;
import co.taltevio.weltalia.resource.data.RemotePresenterData;
import co.taltevio.weltalia.resource.loader.FallbackLoader;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import timber.log.Timber;

public class RemoteFallbackLoader implements FallbackLoader {

    @Override
    public void loadDocument(PresenterData data, final FallbackLoadListener fallbackLoadListener) {

        // The cast throws ClassCastException if this loader is given PresenterData of any other
        // kind.
        final RemotePresenterData remotePresenterData = (RemotePresenterData) data;

        if (remotePresenterData.useAuth()) {

            HttpModule.INSTANCE
                    .saveRemoteFile(remotePresenterData)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<File>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(File file) {
                            Uri documentUri = FileManagerConfigurable.INSTANCE.getFileManager().getUriForFile(file);
                            fallbackLoadListener.onDocumentLoaded(documentUri);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Timber.e(e);
                            fallbackLoadListener.onError();
                        }
                    });
        } else {
            // In this branch the listener runs on the caller's thread before loadDocument returns,
            // not later on the main thread.
            fallbackLoadListener.onDocumentLoaded(Uri.parse(remotePresenterData.url()));
        }
    }
}
