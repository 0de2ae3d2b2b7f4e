/*
 * Supplies an audio source for a RemotePresenterData in one of two ways, chosen by useAuth.
 * Without auth, the url is passed to the listener at once on the calling thread. With auth,
 * HttpModule downloads the file on the io scheduler, and the local path is delivered on the
 * Android main thread.
 */
package co.taltevio.weltalia.resource.loader.impl;

import co.taltevio.weltalia.network.HttpModule;
import co.taltevio.weltalia.resource.AudioLoadListener;
import co.taltevio.weltalia.resource.data.PresenterData;
import co.taltevio.weltalia.resource.data.RemotePresenterData;
import co.taltevio.weltalia.resource.loader.AudioLoader;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import timber.log.Timber;

public class RemoteAudioLoader implements AudioLoader {

    @Override
    public void loadAudio(PresenterData presenterData, final AudioLoadListener audioLoadListener) {
        RemotePresenterData remotePresenterData = (RemotePresenterData) presenterData;

        if(remotePresenterData.useAuth()) {
            // Subscribing here is what starts the download, and the listener is called only from
            // the observer below.
            HttpModule.INSTANCE.saveRemoteFile(remotePresenterData)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<File>() {
                        @Override
                        public void onSubscribe(Disposable d) { }

                        @Override
                        public void onSuccess(File file) {
                            audioLoadListener.onAudioLoaded(file.getPath());
                        }

                        @Override
                        public void onError(Throwable e) {
                            Timber.e(e);
                            audioLoadListener.onError();
                        }
                    });
        } else {
            audioLoadListener.onAudioLoaded(remotePresenterData.url());
        }
    }
}
