/*
 * Connects the gallery view to its interactor and passes itself as the listener for every
 * interactor request, so results come back to onSuccess or onFailure. Each request shows progress
 * first, and a result or a cancel hides it again.
 */
package co.taltevio.weltalia.mvp.presenters.impl;

import co.taltevio.weltalia.models.PhotoItem;
import co.taltevio.weltalia.mvp.interactors.GalleryInteractor;
import co.taltevio.weltalia.mvp.listeners.GalleryListener;
import co.taltevio.weltalia.mvp.presenters.GalleryPresenter;
import co.taltevio.weltalia.mvp.views.GalleryView;
import co.taltevio.weltalia.network.HttpModule;

import java.util.List;

public class GalleryPresenterImpl implements GalleryPresenter, GalleryListener {

    private final GalleryView mGalleryView;
    private final GalleryInteractor mGalleryInteractor;

    public GalleryPresenterImpl(GalleryView galleryView, GalleryInteractor galleryInteractor) {
        mGalleryView = galleryView;
        mGalleryInteractor = galleryInteractor;
    }

    @Override
    public void initLoading() {
        mGalleryView.showProgress();
        mGalleryInteractor.loadImages(this);
    }

    @Override
    public void onImageClicked(PhotoItem photoItem) {
        mGalleryView.showImagePreview(photoItem);
    }

    /**
     * The reload is requested right after the removal, with this presenter as the listener for
     * both, so the view ends up with the refreshed list.
     */
    @Override
    public void deleteImages(List<PhotoItem> selectedPhotos) {
        mGalleryView.showProgress();
        mGalleryInteractor.removeImages(this, selectedPhotos);
        mGalleryInteractor.loadImages(this);
    }

    @Override
    public void addImage(PhotoItem photo) {
        mGalleryView.showProgress();
        // Follows the same pattern as deletion: the add is issued, then the list is reloaded.
        mGalleryInteractor.addImage(this, photo);
        mGalleryInteractor.loadImages(this);
    }

    @Override
    public void cancel() {
        mGalleryView.hideProgress();
        mGalleryInteractor.cancel();
    }

    @Override
    public void onSuccess(List<PhotoItem> photos) {
        mGalleryView.hideProgress();
        mGalleryView.onImagesLoaded(photos);
    }

    @Override
    public void onFailure(String error, HttpModule.FailureType failureType) {
        mGalleryView.hideProgress();
        mGalleryView.showError(error);
    }
}
