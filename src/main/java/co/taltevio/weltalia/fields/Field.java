/*
 * Base class for every script-configurable form field. The constructor reads the common settings
 * from the Configuration, then calls the subclass hooks addProperties, addEvents and addInterfaces
 * to fill the lists that getJsProperties, getJsEvents and getJsInterfaces report by name. Setters
 * convert script values and push FieldProperty changes through propertySubject, which
 * getObservable delivers on the Android main thread. createView() builds the subclass view and
 * keeps it, and layout code asks getWidthPercentage how wide the field should be.
 */
package co.taltevio.weltalia.fields;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewParent;

import co.taltevio.weltalia.extensions.ConversionUtils;
import co.taltevio.weltalia.interfaces.js.EventHandler;
import co.taltevio.weltalia.models.Configuration;
import co.taltevio.weltalia.models.EventDispatcher;
import co.taltevio.weltalia.models.LocalProgressImpl;

import in.lannorel.st.rhinowrappers.annotations.CustomWrap;
import in.lannorel.st.rhinowrappers.annotations.ExposeStyle;
import in.lannorel.st.rhinowrappers.annotations.ExposeToJs;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@CustomWrap
public abstract class Field {

    protected final Context context;
    protected final Configuration config;
    /**
     * These lists are filled once by the constructor hooks and are then read only by the getJs*
     * name methods.
     */
    private final List<Event> events = new ArrayList<>();
    private final List<JsInterface> interfaces = new ArrayList<>();
    private final List<FieldProperty> properties = new ArrayList<>();
    protected String type;
    /**
     * It is package-visible so subclasses can publish changes. A PublishSubject has no replay, so
     * emissions made before a subscriber attaches are lost.
     */
    PublishSubject<FieldProperty> propertySubject = PublishSubject.create();
    protected View view;
    protected boolean readOnly;
    protected LocalProgressImpl localProgress = new LocalProgressImpl();
    private String id;
    private boolean hidden;
    private DisplayOptions displayOptions;
    private int weight;
    private EventDispatcher eventDispatcher = new EventDispatcher();

    /**
     * Overridable setters and hooks run here before any subclass constructor body, so subclass
     * field initializers have not run yet, and the hooks should only add to the list they are
     * given.
     */
    public Field(Context context, Configuration loader) {
        this.context = context;
        config = loader;
        setId(loader.get(FieldProperty.ID));
        setHidden(loader.get(FieldProperty.HIDDEN));
        setWeight(loader.get(FieldProperty.WEIGHT));
        setEventHandler(loader.get(FieldProperty.EVENT_HANDLER));
        setDisplayOptions((Map) loader.get(FieldProperty.DISPLAY_OPTIONS));
        setProgress(loader.get(FieldProperty.PROGRESS));
        setReadOnly(loader.get(FieldProperty.READ_ONLY));
        // The hooks run after the setters, so property events fired above happen before the
        // property list exists.
        addProperties(properties);
        addEvents(events);
        addInterfaces(interfaces);
        // The type is read last. Subclass constructors run after this line, so it is already set
        // for them.
        type = ConversionUtils.jsObjectToString(loader.get(FieldProperty.TYPE), "");
    }


    @NonNull
    protected abstract View createView(Context context);

    @ExposeToJs
    public Object getId() {
        return id;
    }

    @ExposeToJs
    public Object getHidden() {
        return hidden;
    }

    @ExposeToJs
    public Object getWeight() {
        return weight;
    }

    public int getJavaWeight() {
        return weight;
    }

    @ExposeToJs
    public Object getType() {
        return type;
    }

    @SuppressWarnings("unused")
    @ExposeToJs
    public Map getDisplayOptions() {
        // Returns an empty map only when displayOptions is null. Options built without a map hold
        // no config, so in that case getConfig gives null.
        return displayOptions != null ? displayOptions.getConfig() : Collections.emptyMap();
    }

    @ExposeToJs
    public EventHandler getEventHandler() {
        // eventDispatcher is created at declaration and never reassigned in this class, so this
        // returns whatever handler setEventHandler stored.
        return eventDispatcher != null ? eventDispatcher.getEventHandler() : null;
    }

    @ExposeToJs
    public Object getReadOnly() {
        return readOnly;
    }

    @ExposeToJs
    public Object getProgress() {
        return localProgress;
    }

    @Nullable
    public View getView() {
        return view;
    }

    @Nullable
    public ViewParent getParent() {
        return view != null ? view.getParent() : null;
    }

    public boolean isEnabled() {
        // Enabled is exactly the opposite of readOnly.
        return !readOnly;
    }

    @ExposeToJs
    public void setId(Object id) {
        this.id = ConversionUtils.jsObjectToString(id, "");
    }

    @ExposeToJs
    public void setHidden(Object hidden) {
        this.hidden = ConversionUtils.jsObjectToBoolean(hidden, false);
        propertySubject.onNext(FieldProperty.HIDDEN);
    }

    @ExposeToJs
    public void setWeight(Object weight) {
        // A missing or unconvertible weight becomes 0.
        this.weight = ConversionUtils.jsObjectToInt(weight, 0);
    }

    @ExposeToJs
    public void setDisplayOptions(Map displayOptions) {
        // displayOptions is never left null after this call: a null map produces the default
        // DisplayOptions.
        if (displayOptions != null) {
            this.displayOptions = new DisplayOptions(displayOptions);
        } else {
            this.displayOptions = new DisplayOptions();
        }
    }

    @ExposeToJs
    public void setEventHandler(Object eventHandler) {
        // The cast throws ClassCastException for a non-EventHandler value, while null passes
        // through to the dispatcher.
        eventDispatcher.setEventHandler((EventHandler) eventHandler);
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void setReadOnly(Object readOnly) {
        this.readOnly = ConversionUtils.jsObjectToBoolean(readOnly, false);
        propertySubject.onNext(FieldProperty.READ_ONLY);
    }

    @ExposeToJs
    public void setProgress(Object progress) {
        // Any value that is not a map, including null, clears the progress configuration.
        if (progress instanceof Map) {
            Configuration  localConfig = new Configuration((Map) progress);
            localProgress.setConfig(localConfig);
        } else {
            localProgress.setConfig(null);
        }
    }


    public Observable<FieldProperty> getObservable() {
        // Subscribers are switched to the main thread so they can touch views, whichever thread
        // the setter ran on.
        return this.propertySubject.observeOn(AndroidSchedulers.mainThread());
    }


    @ExposeToJs
    public List<String> getJsProperties() {

        // fromIterable is synchronous, so blockingGet returns at once with the names in the order
        // the hooks added them.
        return Observable.fromIterable(properties)
                .map(new Function<FieldProperty, String>() {
                    @Override
                    public String apply(FieldProperty property) throws Exception {
                        return property.getName();
                    }
                })
                .toList()
                .blockingGet();
    }

    @ExposeToJs
    public List<String> getJsEvents() {
        return Observable.fromIterable(events)
                .map(new Function<Event, String>() {
                    @Override
                    public String apply(Event event) throws Exception {
                        return event.getName();
                    }
                })
                .toList()
                .blockingGet();
    }

    @ExposeToJs
    public List getJsInterfaces() {
        return Observable.fromIterable(interfaces)
                .map(new Function<JsInterface, String>() {
                    @Override
                    public String apply(JsInterface jsInterface) throws Exception {
                        return jsInterface.getName();
                    }
                })
                .toList()
                .blockingGet();
    }

    @ExposeToJs
    public abstract boolean isFieldFocusable();

    public abstract void requestFieldFocus();

    public EventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }

    public DisplayOptions getJavaDisplayOptions() {
        return displayOptions;
    }

    protected abstract void addEvents(List<Event> events);

    protected abstract void addInterfaces(List<JsInterface> interfaces);

    @CallSuper
    protected void addProperties(List<FieldProperty> properties) {
        properties.add(FieldProperty.ID);
        properties.add(FieldProperty.HIDDEN);
        properties.add(FieldProperty.WEIGHT);
        properties.add(FieldProperty.TYPE);
        properties.add(FieldProperty.DISPLAY_OPTIONS);
        properties.add(FieldProperty.EVENT_HANDLER);
        properties.add(FieldProperty.READ_ONLY);
        properties.add(FieldProperty.PROGRESS);
    }

    public int getVisibility() {
        // GONE takes a hidden field out of the layout instead of only making it invisible.
        return hidden ? View.GONE : View.VISIBLE;
    }

    public double getWidthPercentage(int index, double percentage) {
        // When auto is false the result is width plus offset: for example, width 0.5 and offset
        // 0.25 give 0.75. Auto width hands both arguments to the subclass.
        if (displayOptions == null) return 1; //full width / 100%
        final double widthDecimal = displayOptions.getWidth() + displayOptions.getOffset();
        return displayOptions.isAuto() ? getAutoPercentage(index, percentage) : widthDecimal;
    }

    protected abstract double getAutoPercentage(int index, double percentage);

    @NonNull
    public View createView() {
        // Each call builds a new view and replaces the stored one; getView returns null until the
        // first call.
        view = createView(context);
        return view;
    }
}
