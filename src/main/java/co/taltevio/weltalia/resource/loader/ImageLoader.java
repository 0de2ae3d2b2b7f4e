/*
 * Contract for image loaders: given the target view and its presenter, return a Single that emits
 * the loaded ImageResource.
 */
package co.taltevio.weltalia.resource.loader;

import co.taltevio.weltalia.custom.views.PresenterImageView;
import co.taltevio.weltalia.resource.FilePresenter;
import co.taltevio.weltalia.resource.data.ImageResource;

import io.reactivex.Single;

public interface ImageLoader {
    Single<ImageResource> loadImage(PresenterImageView view, FilePresenter presenter);
}
