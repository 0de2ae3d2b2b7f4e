/*
 * Callback pair for gallery work: a photo list on success, or error text with a failure type.
 */
package co.taltevio.weltalia.mvp.listeners;

import co.taltevio.weltalia.models.PhotoItem;
import co.taltevio.weltalia.network.HttpModule;

import java.util.List;

public interface GalleryListener {

    void onSuccess(List<PhotoItem> photos);

    void onFailure(String error, HttpModule.FailureType failureType);
}
