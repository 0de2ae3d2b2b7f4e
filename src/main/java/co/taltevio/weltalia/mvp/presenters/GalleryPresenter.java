/*
 * Contract for a gallery presenter: start loading, handle a tapped photo, delete a selection, add
 * a photo, cancel.
 */
package co.taltevio.weltalia.mvp.presenters;

import co.taltevio.weltalia.models.PhotoItem;

import java.util.List;

public interface GalleryPresenter {

    void initLoading();

    void onImageClicked(PhotoItem photoItem);

    void deleteImages(List<PhotoItem> selectedPhotos);

    void addImage(PhotoItem photo);

    void cancel();
}
