/*
 * Adds a single-item preview and delivery of the loaded PhotoItem list to the BaseView contract.
 */
package co.taltevio.weltalia.mvp.views;

import co.taltevio.weltalia.models.PhotoItem;

import java.util.List;

public interface GalleryView extends BaseView {

    void showImagePreview(PhotoItem item);

    void onImagesLoaded(List<PhotoItem> content);

}
