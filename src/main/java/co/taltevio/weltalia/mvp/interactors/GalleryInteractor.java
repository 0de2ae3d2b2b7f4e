/*
 * Contract for photo gallery work: loading, removing and adding photos each take a
 * GalleryListener, while cancel takes nothing.
 */
package co.taltevio.weltalia.mvp.interactors;

import co.taltevio.weltalia.models.PhotoItem;
import co.taltevio.weltalia.mvp.listeners.GalleryListener;

import java.util.List;

public interface GalleryInteractor {

    void loadImages(GalleryListener listener);

    void removeImages(GalleryListener listener, List<PhotoItem> photos);

    void addImage(GalleryListener listener, PhotoItem photo);

    void cancel();
}
