/*
 * Backs an image field whose picture comes from a FileResource turned into a FilePresenter. It
 * also holds a label, action, height in lines, scale type, badge and display style, set from
 * configuration or from script. Each setter converts its script value with a fallback and emits
 * the matching property on propertySubject. setValue builds a new presenter, applies the
 * image-field font style and the current badge, then subscribes so that any presenter change
 * re-emits VALUE. The auto height comes from heightLines times a fixed per-line dimension, and
 * clicks are the only event the field declares.
 */
package co.taltevio.weltalia.fields;

import android.content.Context;
import android.view.View;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.enums.DisplayType;
import co.taltevio.weltalia.enums.FontStyle;
import co.taltevio.weltalia.extensions.ConversionUtils;
import co.taltevio.weltalia.fields.views.ImageView;
import co.taltevio.weltalia.models.Badge;
import co.taltevio.weltalia.models.ChangeEvent;
import co.taltevio.weltalia.models.Configuration;
import co.taltevio.weltalia.resource.FilePresenter;
import co.taltevio.weltalia.resource.FilePresenterFactory;
import co.taltevio.weltalia.resource.FileResource;

import in.lannorel.st.rhinowrappers.annotations.CustomWrap;
import in.lannorel.st.rhinowrappers.annotations.ExposeToJs;

import io.reactivex.observers.DisposableObserver;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

@CustomWrap(inherit = true)
public class ImageField extends Field {

    private String action;
    private int heightLines;
    private String label;
    private ScaleType scaleType;
    private FilePresenter value;
    /**
     * Default empty badge given to any presenter created before a badge is configured.
     */
    private Badge badge = new Badge("");
    private DisplayType displayType = DisplayType.DEFAULT;

    ImageField(Context context, Configuration config) {
        super(context, config);

        setHeightLines(config.get(FieldProperty.HEIGHT_LINES));
        setLabel(config.get(FieldProperty.LABEL));
        setScaleType(config.get(FieldProperty.SCALE_TYPE));

        // The value is set before the badge, so the presenter first receives the default badge and
        // setBadge then replaces it on that presenter.
        Map valueMap = (Map) config.get(FieldProperty.VALUE);
        if (valueMap != null) {
            setValue(new FileResource(new Configuration(valueMap)));
        }

        Map badge = (Map) config.get(FieldProperty.BADGE);
        if (badge != null) {
            setBadge(new Badge(new Configuration(badge)));
        }

        setAction(config.get(FieldProperty.ACTION));
        setStyle(config.get(FieldProperty.STYLE));
    }

    @ExposeToJs
    public Object getAction() {
        return action;
    }

    @ExposeToJs
    public Badge getBadge() {
        // Reads the badge from the presenter, so this returns null while no value is set, even if
        // a badge has been stored.
        return value != null ? value.getBadge() : null;
    }

    public DisplayType getDisplayType() {
        return displayType;
    }

    @ExposeToJs
    public Object getHeightLines() {
        return heightLines;
    }

    public String getJavaAction() {
        return action;
    }

    public int getJavaHeightLines() {
        return heightLines;
    }

    public String getJavaLabel() {
        return label;
    }

    public ScaleType getJavaScaleType() {
        return scaleType;
    }

    @Nullable
    public FilePresenter getJavaValue() {
        return value;
    }

    @ExposeToJs
    public Object getLabel() {
        return label;
    }

    @ExposeToJs
    public Object getScaleType() {
        // scaleType is never null after construction because fromString falls back to FIT, and the
        // result is lower case, such as "fill".
        return scaleType.toString();
    }

    @ExposeToJs
    public String getStyle() {
        return displayType.name().toLowerCase();
    }

    @ExposeToJs
    public FileResource getValue() {
        return value != null ? value.getResource() : null;
    }

    @ExposeToJs
    public void setAction(Object action) {
        this.action = ConversionUtils.jsObjectToString(action, "");
        propertySubject.onNext(FieldProperty.ACTION);
    }

    @ExposeToJs
    public void setBadge(Badge badge) {
        // Stored so that a later setValue can pass it to the new presenter; it is forwarded now
        // only if a presenter already exists.
        this.badge = badge;
        if (value != null) value.setBadge(badge);
    }

    @ExposeToJs
    public void setHeightLines(Object heightLines) {
        // Uses 1 line as the fallback value.
        this.heightLines = ConversionUtils.jsObjectToInt(heightLines, 1);
        propertySubject.onNext(FieldProperty.HEIGHT_LINES);
    }

    @ExposeToJs
    public void setLabel(Object label) {
        this.label = ConversionUtils.jsObjectToString(label, "");
        propertySubject.onNext(FieldProperty.LABEL);
    }

    @ExposeToJs
    public void setScaleType(Object scaleType) {
        this.scaleType = ScaleType.fromString(ConversionUtils.jsObjectToString(scaleType, ""));
        propertySubject.onNext(FieldProperty.SCALE_TYPE);
    }

    @ExposeToJs
    public void setStyle(Object style) {
        // DisplayType's own lookup maps the style text to a constant, with "" passed when there is
        // no string value.
        displayType = DisplayType.Companion.fromString(ConversionUtils.jsObjectToString(style, ""));
        propertySubject.onNext(FieldProperty.STYLE);
    }

    @ExposeToJs
    public void setValue(FileResource value) {
        // A resource without a config clears the image, the same as null.
        if (value == null || value.getConfig() == null) {
            this.value = null;
        } else {
            // Each non-null call builds a fresh presenter with its own subscription below.
            this.value = FilePresenterFactory.create(value.getConfig());
            this.value.setFontStyle(FontStyle.IMAGE_FIELD);
            this.value.setBadge(badge);

            // Every change the presenter reports is relayed as a VALUE property change; errors are
            // only logged.
            this.value.getObservable().subscribe(new DisposableObserver<ChangeEvent>() {

                @Override
                public void onComplete() {

                }

                @Override
                public void onError(Throwable throwable) {
                    Timber.e(throwable);
                }

                @Override
                public void onNext(ChangeEvent event) {
                    ImageField.this.propertySubject.onNext(FieldProperty.VALUE);
                }
            });
        }
        // VALUE is emitted both when clearing and when setting.
        propertySubject.onNext(FieldProperty.VALUE);
    }

    @Override
    protected double getAutoPercentage(int fieldHeight, double percentage) {
        // Example: heightLines 2 with a 100 px line dimension and a 400 px field height gives 200
        // / 400 = 0.5. The percentage argument is not used here.
        double wanted = heightLines * context.getResources().getDimensionPixelSize(R.dimen.field_image_height);
        return wanted / fieldHeight;
    }

    @Override
    protected void addEvents(List<Event> events) {
        events.add(Event.CLICK);
    }

    @Override
    protected void addInterfaces(List<JsInterface> interfaces) {
        // No interfaces
    }

    @Override
    protected void addProperties(List<FieldProperty> properties) {
        super.addProperties(properties);
        properties.add(FieldProperty.HEIGHT_LINES);
        properties.add(FieldProperty.LABEL);
        properties.add(FieldProperty.SCALE_TYPE);
        properties.add(FieldProperty.VALUE);
        properties.add(FieldProperty.BADGE);
        properties.add(FieldProperty.STYLE);
    }

    @Override
    protected View createView(Context context) {
        return new ImageView(context, this);
    }

    @Override
    public void requestFieldFocus() {
        // No focus
    }

    @Override
    public boolean isFieldFocusable() {
        return false;
    }

    public enum ScaleType {
        CENTER,
        FILL,
        STRETCH,
        FIT;

        public static ScaleType fromString(String key) {
            // Matches the constant name ignoring case, so "Stretch" gives STRETCH; an empty or
            // unknown key logs a warning and gives FIT.
            for (ScaleType st : values()) {
                if (st.name().equalsIgnoreCase(key)) {
                    return st;
                }
            }

            timber.log.Timber.w("ScaleType [%s] not defined.", key);
            return FIT;
        }

        @Override
        public String toString() {
            // Locale.US keeps the lower-case name the same on every device locale.
            return name().toLowerCase(Locale.US);
        }
    }
}
