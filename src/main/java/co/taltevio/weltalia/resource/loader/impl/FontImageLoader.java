/*
 * Renders an icon-font glyph into a TextDrawable for a PresenterImageView. loadImage looks up the
 * glyph through getSymbol, picks a color from the presenter or from the font style, sizes the text
 * to the view's font size and switches the view to CENTER_INSIDE. No scheduler is set, so the map
 * runs on whichever thread subscribes, and that is the thread that changes the view's scale type.
 */
package co.taltevio.weltalia.resource.loader.impl;

import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.widget.ImageView;

import co.taltevio.weltalia.configurables.ResourcesConfigurable;
import co.taltevio.weltalia.configurables.TypefaceConfigurable;
import co.taltevio.weltalia.custom.TextDrawable;
import co.taltevio.weltalia.custom.views.PresenterImageView;
import co.taltevio.weltalia.helpers.ResourceHelper;
import co.taltevio.weltalia.helpers.StringUtils;
import co.taltevio.weltalia.resource.FilePresenter;
import co.taltevio.weltalia.resource.data.FontPresenterData;
import co.taltevio.weltalia.resource.data.ImageResource;
import co.taltevio.weltalia.resource.loader.ImageLoader;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.Locale;

public class FontImageLoader implements ImageLoader {


    @Override
    public Single<ImageResource> loadImage(final PresenterImageView view, FilePresenter presenter) {
        return Single.just(presenter)
                .map(new Function<FilePresenter, ImageResource>() {
                    @Override
                    public ImageResource apply(FilePresenter filePresenter) {
                        FontPresenterData presenterData = (FontPresenterData) filePresenter.getPresenterData();
                        // An unresolved key yields an empty symbol, which leads to the
                        // RuntimeException in the else branch; the Single emits that exception as
                        // an error.
                        String iconText = getSymbol(presenterData.key());

                        if(StringUtils.isNotEmpty(iconText)) {
                            TextDrawable textDrawable = new TextDrawable(view.getContext());
                            textDrawable.setTypeface(TypefaceConfigurable.INSTANCE.getICON());

                            // An empty presenter color falls back to the style's icon color;
                            // otherwise the color name is resolved to an id of type color through
                            // ResourceHelper.
                            int colorId = filePresenter.getColor().isEmpty() ?
                                    presenterData.style().iconColor() :
                                    ResourceHelper.getResourceId(filePresenter.getColor(), "color");

                            textDrawable.setTextColor(ContextCompat.getColor(view.getContext(), colorId));

                            // COMPLEX_UNIT_PX means the value of view.getFontSize() is used as raw
                            // pixels, with no density scaling.
                            textDrawable.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getFontSize());
                            textDrawable.setText(iconText);

                            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            return new ImageResource(textDrawable);
                        } else {
                            throw new RuntimeException(String.format(Locale.US, "Font resource [ic_%s] not defined.", presenterData.key()));
                        }
                    }
                });
    }

    /**
     * Looks up a string resource named ic_ followed by the key, so the key home looks up ic_home;
     * a zero id is treated as missing and returns an empty string instead of throwing.
     */
    private String getSymbol(String key){
        int resourceId = ResourceHelper.getResourceId("ic_" + key, "string");
        String iconSymbol;

        if (resourceId != 0)
            iconSymbol = ResourcesConfigurable.INSTANCE.getResourceProvider().getResources().getString(resourceId);
        else
            iconSymbol = "";

        return iconSymbol;
    }

}
