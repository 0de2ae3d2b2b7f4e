/*
 * Models a clickable action button for the script layer, with a style, a text value and an
 * optional icon. Each of these can be read and set from JavaScript, and each change is announced
 * on propertySubject. The constructor reads STYLE, VALUE and ICON from the configuration through
 * the same setters scripts use, so it gets the same defaults and notifications. Style picks
 * colours, padding, font and loader colours from resources, and it also fixes the font style given
 * to a new icon. The view is an ActionView built in createView, and CLICK is the only event
 * offered.
 */
package co.taltevio.weltalia.fields;

import android.content.Context;
import android.view.View;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.enums.FontStyle;
import co.taltevio.weltalia.extensions.ConversionUtils;
import co.taltevio.weltalia.fields.views.ActionView;
import co.taltevio.weltalia.models.Configuration;
import co.taltevio.weltalia.resource.FilePresenter;
import co.taltevio.weltalia.resource.FilePresenterFactory;
import co.taltevio.weltalia.resource.FileResource;

import in.lannorel.st.rhinowrappers.annotations.CustomWrap;
import in.lannorel.st.rhinowrappers.annotations.ExposeToJs;

import java.util.List;
import java.util.Locale;

import org.mozilla.javascript.NativeObject;

@CustomWrap(inherit = true)
public class ActionField extends Field {

    /**
     * Never null after construction, because fromString maps unknown or empty input to DEFAULT.
     */
    private Style style;
    private String value;
    private FilePresenter icon;

    ActionField(Context context, Configuration config) {
        super(context, config);
        // Style must be set before the icon, because setIcon reads style.getFontStyle() and would
        // fail on a null style.
        this.setStyle(config.get(FieldProperty.STYLE));
        this.setValue(config.get(FieldProperty.VALUE));
        // The icon arrives as a plain script object; it is wrapped as a Configuration and then as
        // a FileResource before setIcon turns it into a presenter.
        NativeObject iconConfig = (NativeObject) config.get(FieldProperty.ICON);
        if (iconConfig != null) {
            this.setIcon(new FileResource(new Configuration(iconConfig)));
        }
    }

    @ExposeToJs
    public FileResource getIcon() {
        // Scripts get the FileResource behind the presenter, not the presenter itself, and get
        // null when no icon is set.
        return icon != null ? icon.getResource() : null;
    }

    public FilePresenter getJavaIcon() {
        return icon;
    }

    public Style getJavaStyle() {
        return style;
    }

    public String getJavaValue() {
        return value;
    }

    @ExposeToJs
    public Object getStyle() {
        // Returns the lowercase enum name, so FLAT_CTA gives "flat_cta", which fromString accepts
        // again because it ignores case.
        return style.toString();
    }

    @ExposeToJs
    public Object getValue() {
        return value;
    }

    @ExposeToJs
    public void setIcon(FileResource imageResource) {
        // A null resource removes the icon, and either way one ICON notification follows.
        if (imageResource != null) {
            icon = FilePresenterFactory.create(imageResource.getConfig());
            // The icon takes the font of the current style; a later setStyle leaves an icon that
            // is already set unchanged, and only setIcon applies a new font.
            icon.setFontStyle(style.getFontStyle());
        } else {
            icon = null;
        }
        propertySubject.onNext(FieldProperty.ICON);
    }

    @ExposeToJs
    public void setStyle(Object style) {
        // Input is matched against enum names ignoring case, so "Flat" and "FLAT" both give FLAT,
        // while anything else, including an empty string, gives DEFAULT.
        this.style = Style.fromString(ConversionUtils.jsObjectToString(style, ""));
        propertySubject.onNext(FieldProperty.STYLE);
    }

    @ExposeToJs
    public void setValue(Object value) {
        // The value is stored as a string, with "" given to the conversion as its fallback.
        this.value = ConversionUtils.jsObjectToString(value, "");
        propertySubject.onNext(FieldProperty.VALUE);
    }

    @Override protected void addEvents(List<Event> events) {
        events.add(Event.CLICK);
    }

    @Override protected double getAutoPercentage(int type, double freeSpace) {
        // Takes whatever share freeSpace leaves, so a freeSpace of 0.25 returns 0.75; the type
        // argument is not used.
        return 1 - freeSpace;
    }

    @Override protected void addInterfaces(List<JsInterface> jsInterfaces) {}

    /**
     * ICON, VALUE and DISPLAY_OPTIONS are appended after the properties the base class adds.
     */
    @Override protected void addProperties(List<FieldProperty> properties) {
        super.addProperties(properties);
        properties.add(FieldProperty.ICON);
        properties.add(FieldProperty.VALUE);
        properties.add(FieldProperty.DISPLAY_OPTIONS);
    }

    @Override protected View createView(Context context) {
        // localProgress comes from the base class and is handed to the view.
        return new ActionView(context, this, localProgress);
    }

    /**
     * Action fields never take focus, so requestFieldFocus has nothing to do.
     */
    @Override public boolean isFieldFocusable() {
        return false;
    }

    @Override public void requestFieldFocus() {
        // Do nothing
    }

    /**
     * Each constant gives, in constructor order, the background, disabled and pressed colours, the
     * text colour, the padding, the font style, and then the loader and loader text colours.
     */
    public enum Style {
        DEFAULT(
                R.color.action_default_background,
                R.color.action_default_disabled,
                R.color.action_default_pressed,
                R.color.action_default_text,
                R.dimen.spacing_action_default,
                FontStyle.ACTION_DEFAULT,
                R.color.loader_default,
                R.color.loader_text_default
        ),
        FLAT(
                R.color.action_flat_background,
                R.color.action_flat_disabled,
                R.color.action_flat_pressed,
                R.color.action_flat_text,
                R.dimen.spacing_action_flat,
                FontStyle.ACTION_FLAT,
                R.color.action_default_background,
                R.color.text_regular
        ),
        FLAT_INVERTED(
                R.color.action_flatInverted_background,
                R.color.action_flatInverted_disabled,
                R.color.action_flatInverted_pressed,
                R.color.action_flatInverted_text,
                R.dimen.spacing_action_flat,
                FontStyle.ACTION_FLAT_INVERTED,
                R.color.action_default_background,
                R.color.text_regular
        ),
        FLAT_CTA(
                R.color.action_flatCta_background,
                R.color.action_flatCta_disabled,
                R.color.action_flatCta_pressed,
                R.color.action_flatCta_text,
                R.dimen.spacing_action_flat,
                FontStyle.ACTION_FLAT_CTA,
                R.color.action_default_background,
                R.color.text_regular
        ),
        PROMINENT(
                R.color.action_prominent_background,
                R.color.action_prominent_disabled,
                R.color.action_prominent_pressed,
                R.color.action_prominent_text,
                R.dimen.spacing_action_flat,
                FontStyle.ACTION_FLAT_CTA,
                R.color.action_default_background,
                R.color.text_regular
        ),
        SECONDARY(
                R.color.action_secondary_background,
                R.color.action_secondary_disabled,
                R.color.action_secondary_pressed,
                R.color.action_secondary_text,
                R.dimen.spacing_action_default,
                FontStyle.ACTION_SECONDARY,
                R.color.action_default_background,
                R.color.text_regular
        ),
        ERROR(
                R.color.action_error_background,
                R.color.action_error_disabled,
                R.color.action_error_pressed,
                R.color.action_error_text,
                R.dimen.spacing_action_default,
                FontStyle.ACTION_ERROR,
                R.color.loader_default,
                R.color.loader_text_default
        );

        /**
         * The fields are declared in a different order from the constructor parameters, and the
         * constructor assigns each one by name.
         */
        private final FontStyle fontStyle;
        private final int paddingId, backgroundColorId, disabledColorId, pressedColorId, textColorId,
                loaderColor, loaderTextColor;

        Style(int backgroundColorId, int disabledColorId, int pressedColorId, int textColorId,
              int paddingId, FontStyle fontStyle, int loaderColor, int loaderTextColor) {
            this.backgroundColorId = backgroundColorId;
            this.disabledColorId = disabledColorId;
            this.pressedColorId = pressedColorId;
            this.textColorId = textColorId;
            this.paddingId = paddingId;
            this.fontStyle = fontStyle;
            this.loaderColor = loaderColor;
            this.loaderTextColor = loaderTextColor;
        }

        /**
         * A linear search over the seven constants; a null input never matches because
         * equalsIgnoreCase returns false for null, so it also yields DEFAULT.
         */
        public static Style fromString(String style) {
            for (Style s : Style.values()) {
                if (s.name().equalsIgnoreCase(style)) {
                    return s;
                }
            }
            return Style.DEFAULT;
        }

        public int getBackgroundColorId() {
            return backgroundColorId;
        }

        public int getDisabledColorId() {
            return disabledColorId;
        }

        public FontStyle getFontStyle() {
            return fontStyle;
        }

        public int getPaddingId() {
            return paddingId;
        }

        public int getPressedColorId() {
            return pressedColorId;
        }

        public int getTextColorId() {
            return textColorId;
        }

        public int getLoaderColor() {
            return loaderColor;
        }

        public int getLoaderTextColor() {
            return loaderTextColor;
        }

        @Override public String toString() {
            return super.name().toLowerCase(Locale.US);
        }
    }
}
