/*
 * Resolves a LocalPresenterData name to a bundled drawable named ic_ followed by the name, and
 * returns its resource id together with a nine-patch flag. No scheduler is set, so the work runs
 * on whichever thread subscribes. When the presenter has a color, it is applied to the view as a
 * color filter, as a side effect, before the ImageResource is emitted.
 */
package co.taltevio.weltalia.resource.loader.impl;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;

import co.taltevio.weltalia.configurables.ResourcesConfigurable;
import co.taltevio.weltalia.custom.views.PresenterImageView;
import co.taltevio.weltalia.exceptions.NoSuchResourceException;
import co.taltevio.weltalia.helpers.ResourceHelper;
import co.taltevio.weltalia.resource.FilePresenter;
import co.taltevio.weltalia.resource.data.ImageResource;
import co.taltevio.weltalia.resource.data.LocalPresenterData;
import co.taltevio.weltalia.resource.loader.ImageLoader;

import io.reactivex.Single;
import io.reactivex.functions.Function;

public class LocalImageLoader implements ImageLoader {


    @Override
    public Single<ImageResource> loadImage(final PresenterImageView view, FilePresenter presenter) {
        return Single.just(presenter)
                .map(new Function<FilePresenter, ImageResource>() {
                    @Override
                    public ImageResource apply(FilePresenter filePresenter) throws Exception {
                        LocalPresenterData presenterData = (LocalPresenterData) filePresenter.getPresenterData();

                        String resourceName = "ic_" + presenterData.name();
                        int resourceId = ResourceHelper.getResourceId(resourceName, "drawable");

                        // A zero id is treated as a missing drawable; NoSuchResourceException
                        // carries the bare name, without the prefix, and reaches the subscriber as
                        // an error.
                        if (resourceId != 0) {
                            // With an empty color no filter is set here, so any filter already on
                            // the view stays in place.
                            if (!filePresenter.getColor().isEmpty()) {
                                int colorResourceId = ResourceHelper.getResourceId(filePresenter.getColor(), "color");
                                view.setColorFilter(ContextCompat.getColor(view.getContext(), colorResourceId));
                            }
                        } else {
                            throw new NoSuchResourceException(presenterData.name());
                        }

                        boolean is9Patch = isImage9Patch(resourceId);
                        return new ImageResource(resourceId, is9Patch);
                    }
                });

    }

    /**
     * Resolves the resource value with references followed, so typedValue.string holds the
     * drawable's file path. A path such as res/drawable/ic_frame.9.png ends with .9.png and counts
     * as nine-patch, while a null or empty string counts as not nine-patch.
     */
    private boolean isImage9Patch(int resourceId) {
        TypedValue typedValue = new TypedValue();
        ResourcesConfigurable.INSTANCE.getResourceProvider().getResources().getValue(resourceId, typedValue, true);

        return !TextUtils.isEmpty(typedValue.string) && typedValue.string.toString().endsWith(".9.png");
    }

}
