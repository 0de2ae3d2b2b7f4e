/*
 * Turns a remote video into something a player can open and reports it through VideoLoadListener.
 * With authentication, HttpModule saves the file on the io scheduler, and its local path reaches
 * onVideoLoaded on the main thread. A failed download calls onError instead. Without
 * authentication the remote URL string itself is passed straight away, on the caller's thread.
 */
package co.taltevio.weltalia.resource.loader.impl;

import co.taltevio.weltalia.network.HttpModule;
import co.taltevio.weltalia.resource.VideoLoadListener;
import co.taltevio.weltalia.resource.data.PresenterData;
import co.taltevio.weltalia.resource.data.RemotePresenterData;
import co.taltevio.weltalia.resource.loader.VideoLoader;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class RemoteVideoLoader implements VideoLoader {

    @Override
    public void loadVideo(PresenterData data, final VideoLoadListener videoLoadListener) {

        // The cast throws ClassCastException for any other PresenterData type.
        RemotePresenterData remotePresenterData = (RemotePresenterData) data;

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
                            videoLoadListener.onVideoLoaded(file.getPath());
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The Throwable is dropped here; only the listener learns that the
                            // download failed.
                            videoLoadListener.onError();
                        }
                    });
        } else {
            videoLoadListener.onVideoLoaded(remotePresenterData.url());
        }
    }
}
