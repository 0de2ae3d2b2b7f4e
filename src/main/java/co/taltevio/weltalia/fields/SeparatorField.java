package co.taltevio.weltalia.fields;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.view.View;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.extensions.ConversionUtils;
import co.taltevio.weltalia.fields.views.SeparatorView;
import co.taltevio.weltalia.models.Configuration;

import in.lannorel.st.rhinowrappers.annotations.CustomWrap;
import in.lannorel.st.rhinowrappers.annotations.ExposeToJs;

import java.util.List;
import java.util.Locale;

/**
 * A field that represents a separator. A simple view that doesn't have any logic or events associated.
 */
@CustomWrap(inherit = true)
public class SeparatorField extends Field {

    /**
     * Available styles of the separator
     */
    public enum Style {
        /**
         * Each style pairs a background color with a height; only LINE is visibly drawn, the
         * spacing styles are transparent.
         */
        LINE(R.color.separator, R.dimen.separator_height_line),
        SPACING_SMALL(R.color.transparent, R.dimen.separator_height_small),
        SPACING_MEDIUM(R.color.transparent, R.dimen.separator_height_medium),
        SPACING_LARGE(R.color.transparent, R.dimen.separator_height_large);

        private final int backgroundColorRes;
        private final int heightRes;

        Style(@ColorRes int backgroundColorRes, @DimenRes int heightRes) {
            this.backgroundColorRes = backgroundColorRes;
            this.heightRes = heightRes;
        }

        /**
         * Convert a case insensitive string to a {@link Style}
         *
         * @param type a string representation of a style
         * @return a {@link Style}, or return the {@link Style#LINE} as a default value
         */
        static Style fromString(String type) {
            // Matching ignores case, so "Spacing_Small" and "spacing_small" both give
            // SPACING_SMALL.
            for (Style style : Style.values()) {
                if (style.name().equalsIgnoreCase(type)) {
                    return style;
                }
            }
            // Unknown, empty or missing names fall back to LINE.
            return LINE;
        }

        /**
         * @return a background color resource for this style
         */
        public int getBackgroundColorRes() {
            return backgroundColorRes;
        }

        /**
         * @return a height dimension for this style
         */
        public int getHeightRes() {
            return heightRes;
        }

        @Override
        public String toString() {
            // Lowercase names with Locale.US so the text does not change with the device locale;
            // this matches what fromString accepts.
            return name().toLowerCase(Locale.US);
        }
    }

    private Style style;

    SeparatorField(Context context, Configuration config) {
        super(context, config);
        // STYLE is not added to the properties list in this class, so the setter only emits the
        // event.
        setStyle(config.get(FieldProperty.STYLE));
    }

    @Override
    protected void addInterfaces(List<JsInterface> interfaces) {
        // Blank implementation
    }

    @Override
    protected void addEvents(List<Event> events) {
        // Blank implementation
    }

    @Override
    protected View createView(Context context) {
        return new SeparatorView(context, this);
    }

    @ExposeToJs
    public Object getStyle() {
        // The style is set in the constructor, so it is never null here.
        return style.toString();
    }

    public Style getJavaStyle() {
        return style;
    }

    @ExposeToJs
    public void setStyle(Object style) {
        // Unconvertible input becomes the empty string and therefore the LINE style.
        this.style = Style.fromString(ConversionUtils.jsObjectToString(style, ""));
        propertySubject.onNext(FieldProperty.STYLE);
    }

    @Override
    protected double getAutoPercentage(int orientation, double paddingPercent) {
        // Spans the width left after padding, e.g. 0.1 padding gives 0.9.
        return 1 - paddingPercent;
    }

    @Override
    public boolean isFieldFocusable() {
        return false;
    }

    @Override
    public void requestFieldFocus() {
        // blank implementation
    }
}
