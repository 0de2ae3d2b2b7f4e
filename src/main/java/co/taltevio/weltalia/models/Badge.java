/*
 * A badge with a text value and a colour style that JavaScript can read and change. Each setter
 * publishes a ChangeEvent. getObservable throttles these events to at most one per 50 ms and
 * delivers them on the Android main thread. getFormattedValue turns the raw value into the
 * displayed text, and equals compares badges by that text and the style. The change subject is
 * transient and is recreated after deserialization.
 */
package co.taltevio.weltalia.models;

import android.support.annotation.ColorRes;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.extensions.ConversionUtils;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.helpers.StringUtils;

import in.lannorel.st.rhinowrappers.annotations.CustomWrap;
import in.lannorel.st.rhinowrappers.annotations.ExposeToJs;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.mozilla.javascript.NativeObject;

@CustomWrap
public class Badge implements Serializable {

    /**
     * Transient, so it is recreated in readObject after deserialization.
     */
    private transient PublishSubject<ChangeEvent> fieldChangedSubject = PublishSubject.create();
    private Style style;
    private String value;

    public Badge(String value, Style style) {
        // String.valueOf is used so the stored value is never null.
        this.value = String.valueOf(value);
        this.style = style;
    }

    public Badge(String value) {
        this(value, Style.DEFAULT);
    }

    /**
     * The field initializer has already created the subject, so the setters can emit here. An
     * unknown or absent style becomes DEFAULT, and an absent value becomes an empty string.
     */
    public Badge(Configuration config) {
        setStyle(config.get(PROPERTY_STYLE));
        setValue(config.get(PROPERTY_VALUE));
    }

    public Badge copy() {
        return new Badge(value, style);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Badge) {
            Badge another = (Badge) obj;
            // Equality uses the displayed text rather than the raw value. For example, "150" and
            // "200" both show "99+" and so are equal.
            return another.getFormattedValue().equals(getFormattedValue())
                    && another.getStyle() == getStyle();
        }
        return false;
    }

    /**
     * Builds a new JS object with the style's lowercase name and the raw value. The Configuration
     * constructor can read this shape back in.
     */
    public NativeObject getConfig() {
        NativeObject jsObject = JsHelper.newNativeObject();
        JsHelper.addProperty(jsObject, PROPERTY_STYLE, style.toString());
        JsHelper.addProperty(jsObject, PROPERTY_VALUE, value);
        return jsObject;
    }

    /**
     * Text that StringUtils does not treat as a number is cut to its first character, so "abc"
     * shows "a". Numbers of 100 or more show "99+", 1 to 99 show as digits, and 0 or less show
     * nothing.
     */
    public String getFormattedValue() {
        if (!StringUtils.isNumber(value)) {
            return value.isEmpty() ? "" : value.substring(0, 1);
        }
        int intValue = ConversionUtils.jsObjectToInt(value, 0);
        return intValue >= 100 ? "99+"
                : intValue > 0 ? String.valueOf(intValue) : "";
    }

    /**
     * throttleLast emits only the last event in each 50 ms window, so setStyle followed quickly by
     * setValue produces one emission. Because this is a PublishSubject, events sent before
     * subscribing are not replayed.
     */
    public Observable<ChangeEvent> getObservable() {
        return fieldChangedSubject
                .throttleLast(50, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread());
    }

    @ExposeToJs
    public Style getStyle() {
        return style;
    }

    @ExposeToJs
    public Object getValue() {
        return value;
    }

    @ExposeToJs
    public void setStyle(Object style) {
        this.style = Style.fromString(ConversionUtils.jsObjectToString(style, ""));
        fieldChangedSubject.onNext(ChangeEvent.getInstance());
    }

    @ExposeToJs
    public void setValue(Object value) {
        this.value = ConversionUtils.jsObjectToString(value, "");
        fieldChangedSubject.onNext(ChangeEvent.getInstance());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // The transient subject is null after default deserialization. Subscribers from before
        // serialization are not carried over.
        fieldChangedSubject = PublishSubject.create();
    }

    private static final String PROPERTY_STYLE = "style";
    private static final String PROPERTY_VALUE = "value";

    public enum Style {
        DEFAULT(R.color.badge_default_background, R.color.badge_default_text),
        ERROR(R.color.badge_error_background, R.color.badge_error_text),
        INFO(R.color.badge_info_background, R.color.badge_info_text),
        SIGNAL(R.color.badge_signal_background, R.color.badge_signal_text),
        SUCCESS(R.color.badge_success_background, R.color.badge_success_text),
        WARN(R.color.badge_warn_background, R.color.badge_warn_text);

        final int backgroundColor;
        final int textColor;

        Style(@ColorRes int background, @ColorRes int text) {
            backgroundColor = background;
            textColor = text;
        }

        /**
         * Matches the enum name without regard to case; anything else falls back to DEFAULT.
         */
        static Style fromString(String from) {
            for (Style type : Style.values()) {
                if (type.name().equalsIgnoreCase(from)) {
                    return type;
                }
            }
            return DEFAULT;
        }

        public int backgroundColor() {
            return backgroundColor;
        }

        public int textColor() {
            return textColor;
        }

        @Override
        public String toString() {
            // Uses a lowercase name with Locale.US, so fromString accepts it back.
            return name().toLowerCase(Locale.US);
        }
    }
}
