/*
 * Holds the state of a tile field: background, icon, floating-button icon, labels, title, inverted
 * flag and child fields. The constructor reads these from the Configuration through the same
 * setters that scripts call through the Rhino annotations, each marked to run on the UI thread.
 * Every setter stores its value and then emits the matching FieldProperty on propertySubject, so
 * anything observing the field can refresh that one property. createView hands this instance to a
 * TileView, and the tile reports itself as not focusable with an automatic size percentage of
 * zero.
 */
package co.taltevio.weltalia.fields;

import android.content.Context;
import android.view.View;

import co.taltevio.weltalia.fields.views.TileView;
import co.taltevio.weltalia.models.Configuration;
import co.taltevio.weltalia.models.Label;
import co.taltevio.weltalia.resource.FilePresenter;
import co.taltevio.weltalia.resource.FilePresenterFactory;

import in.lannorel.st.rhinowrappers.annotations.CustomWrap;
import in.lannorel.st.rhinowrappers.annotations.ExposeToJs;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.annotations.JSGetter;
import org.mozilla.javascript.annotations.JSSetter;

import static co.taltevio.weltalia.extensions.ConversionUtils.jsObjectToBoolean;
import static co.taltevio.weltalia.extensions.ConversionUtils.jsObjectToString;
import static co.taltevio.weltalia.fields.Event.CLICK;
import static co.taltevio.weltalia.fields.FieldProperty.ACTIONS;
import static co.taltevio.weltalia.fields.FieldProperty.BACKGROUND;
import static co.taltevio.weltalia.fields.FieldProperty.FAB_ICON;
import static co.taltevio.weltalia.fields.FieldProperty.FIELDS;
import static co.taltevio.weltalia.fields.FieldProperty.ICON;
import static co.taltevio.weltalia.fields.FieldProperty.INVERTED;
import static co.taltevio.weltalia.fields.FieldProperty.LABELS;
import static co.taltevio.weltalia.fields.FieldProperty.SUBTITLE;
import static co.taltevio.weltalia.fields.FieldProperty.TITLE;
import static in.lannorel.st.rhinowrappers.annotations.ExposeStyle.RUN_ON_UI_THREAD;

@CustomWrap(inherit = true)
public class TileField extends Field {
    /**
     * Stored as a string; setBackground turns a missing or non-string script value into one, with
     * "" as the fallback.
     */
    private String background;
    private FilePresenter icon;
    /**
     * Starts as an empty list and is replaced as a whole by setFields; the constructor never fills
     * it.
     */
    private List<Field> fields = new ArrayList<>();
    private boolean inverted;
    /**
     * Stays null until setLabels runs, so getLabels returns null for a tile configured without
     * labels.
     */
    private List<Label> labels;
    /**
     * The array exactly as handed to setLabels, kept so the script-side "labels" getter returns
     * the same array and not the converted Label list.
     */
    private NativeArray jsLabels;
    private String title;
    private FilePresenter fabIcon;

    @SuppressWarnings("unused")
    TileField(Context context, Configuration configuration) {
        super(context, configuration);

        // The cast throws ClassCastException if the configured value is not a script object; a
        // null value leaves the icon unset.
        NativeObject iconConfig = (NativeObject) configuration.get(FieldProperty.ICON);
        if (iconConfig != null) {
            setIcon(new FilePresenter(iconConfig));
        }

        NativeObject fabIconConfig = (NativeObject) configuration.get(FieldProperty.FAB_ICON);
        if (fabIconConfig != null) {
            setFabIcon(new FilePresenter(fabIconConfig));
        }

        // An empty array still goes through setLabels and yields an empty list, not null.
        NativeArray labelsConfig = (NativeArray) configuration.get(FieldProperty.LABELS);
        if (labelsConfig != null) {
            setLabels(labelsConfig);
        }
        // These three are set unconditionally, so an absent value still stores a value, with "" or
        // false given as the fallback to the conversion helpers.
        setTitle(configuration.get(FieldProperty.TITLE));
        setInverted(configuration.get(FieldProperty.INVERTED));
        setBackground(configuration.get(FieldProperty.BACKGROUND));
    }


    /**
     * Returns null until labels are assigned from configuration or script.
     */
    @JSGetter("labels")
    public NativeArray jsLabels() {
        return jsLabels;
    }

    @Override
    protected void addProperties(List<FieldProperty> fieldProperties) {
        super.addProperties(fieldProperties);
        fieldProperties.add(ACTIONS);
        fieldProperties.add(BACKGROUND);
        fieldProperties.add(SUBTITLE);
        fieldProperties.add(FIELDS);
        fieldProperties.add(ICON);
        fieldProperties.add(FAB_ICON);
        fieldProperties.add(INVERTED);
        fieldProperties.add(LABELS);
        fieldProperties.add(TITLE);
    }


    @ExposeToJs(style = RUN_ON_UI_THREAD)
    public void setIcon(FilePresenter icon) {
        if (icon != null) {
            // Stores a presenter that FilePresenterFactory builds from the argument's config, not
            // the argument itself.
            this.icon = FilePresenterFactory.create(icon.getConfig());
        } else {
            this.icon = null;
        }
        // Emitted for null too, so observers also see the icon being cleared.
        propertySubject.onNext(ICON);
    }

    @ExposeToJs(style = RUN_ON_UI_THREAD)
    public void setFabIcon(FilePresenter icon) {
        if (icon != null) {
            this.fabIcon = FilePresenterFactory.create(icon.getConfig());
        } else {
            this.fabIcon = null;
        }
        propertySubject.onNext(FAB_ICON);
    }

    @ExposeToJs(style = RUN_ON_UI_THREAD)
    public FilePresenter getIcon() {
        return icon;
    }

    @ExposeToJs(style = RUN_ON_UI_THREAD)
    public FilePresenter getFabIcon() {
        return fabIcon;
    }

    @ExposeToJs(style = RUN_ON_UI_THREAD)
    public boolean getInverted() {
        return inverted;
    }

    @ExposeToJs(style = RUN_ON_UI_THREAD)
    public List<Label> getLabels() {
        return labels;
    }

    @ExposeToJs(style = RUN_ON_UI_THREAD)
    public List<Field> getFields() {
        return fields;
    }

    @ExposeToJs(style = RUN_ON_UI_THREAD)
    public Object getTitle() {
        return title;
    }


    @ExposeToJs(style = RUN_ON_UI_THREAD)
    public void setInverted(Object inverted) {
        // A notification goes out on every call, even when the value does not change.
        this.inverted = jsObjectToBoolean(inverted, false);
        propertySubject.onNext(INVERTED);
    }

    @ExposeToJs(style = RUN_ON_UI_THREAD)
    public void setBackground(Object background) {
        this.background = jsObjectToString(background, "");
        propertySubject.onNext(BACKGROUND);
    }

    /**
     * Not exposed to scripts, unlike the other accessors.
     */
    public String getBackground() {
        return background;
    }

    @ExposeToJs(style = RUN_ON_UI_THREAD)
    public void setTitle(Object title) {
        this.title = jsObjectToString(title, "");
        propertySubject.onNext(TITLE);
    }

    @JSSetter
    @SuppressWarnings("unused")
    private void setLabels(NativeArray config) {
        this.jsLabels = config;
        // A fresh list replaces the old one, so labels from an earlier assignment never carry
        // over.
        labels = new ArrayList<>();
        for (Object label : config) {
            labels.add(new Label((NativeObject) label));
        }
        propertySubject.onNext(LABELS);
    }

    @Override
    protected void addEvents(List<Event> events) {
        // CLICK is the only event this field adds.
        events.add(CLICK);
    }

    @Override
    protected void addInterfaces(List<JsInterface> interfaces) {

    }

    @ExposeToJs(style = RUN_ON_UI_THREAD)
    public void setFields(List<Field> fields) {
        // Keeps the caller's list itself, so later changes to that list show through getFields
        // without another FIELDS notification.
        this.fields = fields;
        propertySubject.onNext(FIELDS);
    }

    @Override
    protected View createView(Context context) {
        return new TileView(context, this);
    }

    @Override
    public boolean isFieldFocusable() {
        return false;
    }

    @Override
    public void requestFieldFocus() {
    }

    @Override
    protected double getAutoPercentage(int parentSize, double parentPercentage) {
        // Zero whatever the parent size or percentage.
        return 0d;
    }
}
