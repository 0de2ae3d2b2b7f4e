/*
 * Script-facing factory that reads the "type" entry of a field configuration, maps it through
 * FieldType.fromString, and builds the matching Field subclass. Several text-input types share
 * InputField, and the chart and carousel variants share one class each, told apart by an extra
 * constructor argument. A FieldType with no case here is logged with Timber and yields null, so
 * script callers must allow for a null result. The method is exposed with the run-on-UI-thread
 * style.
 */
package co.taltevio.weltalia.fields;

import android.content.Context;

import co.taltevio.weltalia.enums.FieldType;
import co.taltevio.weltalia.extensions.ConversionUtils;
import co.taltevio.weltalia.models.Configuration;

import in.lannorel.st.rhinowrappers.annotations.CustomWrap;
import in.lannorel.st.rhinowrappers.annotations.ExposeStyle;
import in.lannorel.st.rhinowrappers.annotations.ExposeToJs;

import org.mozilla.javascript.NativeObject;

import timber.log.Timber;

@CustomWrap
public class FieldFactory {

    private Context context;

    public FieldFactory(Context context) {
        this.context = context;
    }

    @SuppressWarnings("unused")
    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public Field createInstance(NativeObject config) {
        // The same Configuration is handed to the created field, which reads all of its settings
        // from it.
        Configuration loader = new Configuration(config);

        FieldType type = FieldType.fromString(
                ConversionUtils.jsObjectToString(loader.get(FieldProperty.TYPE), ""));

        // Java throws NullPointerException when switching on a null enum, so this relies on
        // fromString returning a constant.
        switch (type) {
            case ACTION:
                return new ActionField(context, loader);

            case EMAIL:
            case FAX:
            case URI:
            case NUMBER:
            case PASSWORD:
            case STRING:
            case PHONE:
            case TEXTAREA:
            case AUTOCOMPLETE:
                // These nine types share one class, and each field keeps its own type string in
                // Field.type.
                return new InputField(context, loader);

            case DATE:
                return new DateField(context, loader);

            case RICH_TEXT:
                return new RichTextField(context, loader);

            case TEXT:
                return new TextField(context, loader);

            case BOOLEAN:
                return new BooleanField(context, loader);

            case IMAGE:
                return new ImageField(context, loader);

            case SELECT:
                return new SelectField(context, loader);
            case LIST_ITEM:
                return new ListItemField(context, loader);
            case SEPARATOR:
                return new SeparatorField(context, loader);
            case PIE_CHART:
                // Both chart types use GraphField, and the Type argument chooses the pie or bar
                // form.
                return new GraphField(context, loader, GraphField.Type.PIE);
            case VERTICAL_BAR_CHARTS:
                return new GraphField(context, loader, GraphField.Type.BAR);
            case TABLE:
                return new TableField(context, loader);
            case CAROUSEL_SCROLL:
                return new CarouselField(context, loader, FieldType.CAROUSEL_SCROLL);
            case CAROUSEL_SNAP:
                return new CarouselField(context, loader, FieldType.CAROUSEL_SNAP);
            case GROUP:
                return new GroupField(context, loader);
            case BUSINESS_CARD:
                return new BusinessCardField(context, loader);
            case RADIO:
                return new RadioField(context, loader);
            case TILE:
                return new TileField(context, loader);
        }
        // Reached for any FieldType without a case above, and also after a case that does not
        // return.
        Timber.e("Illegal FieldType [%s]", type);
        return null;
    }

}
