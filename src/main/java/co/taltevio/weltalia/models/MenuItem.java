/*
 * Builds a navigation menu entry from a script map, splitting it into the controller reference and
 * the menuentry settings such as icon, label, location and navigation options. Setters and the
 * icon's own stream publish ChangeEvents on one subject, which getObservable delivers on the
 * Android main thread without throttling. The controller and subject are transient, so Java
 * serialization does not carry them.
 */
package co.taltevio.weltalia.models;

import co.taltevio.weltalia.enums.FontStyle;
import co.taltevio.weltalia.extensions.ConversionUtils;
import co.taltevio.weltalia.resource.FilePresenter;

import hugo.weaving.DebugLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.Serializable;
import java.util.Map;

import org.mozilla.javascript.NativeObject;

/**
 * Menu entry built from a JS map of the form:
 * <p>
 * {
 * menuentry: {
 * icon: { // [optional] used only when both src and origin are present
 * src: 'URL',
 * origin: 'origin type'
 * },
 * label: 'string', // menu label
 * location: 'string', // location in menu, 'Header' or default
 * navigationOptions: {}, // varies depending on controller
 * groupOnly: false // true: not a controller, just a position in the menu
 * },
 * // reference to an existing controller
 * controller: { ... }
 * }
 */

public class MenuItem implements Serializable {

    private FilePresenter filePresenter;
    private Location location;
    private Object options;
    private String label;
    private boolean hidden = false;
    private transient AttachmentReference controller;
    private boolean parent = false;


    private transient PublishSubject<ChangeEvent> publishSubject = PublishSubject.create();

    public MenuItem() {
    }

    /**
     * The top-level map supplies only controller; every other setting is read from the nested
     * menuentry map, which config is rebuilt around.
     */
    public MenuItem(final Map<String, Object> controllerMap) {
        Configuration config = new Configuration(controllerMap);

        controller = AttachmentReference.fromMap((Map) config.get("controller"));

        config = new Configuration((Map) controllerMap.get("menuentry"));

        fetchIcon(config);

        // Missing or unknown locations fall back to DEFAULT through Location.fromString.
        location = Location.fromString(ConversionUtils.jsObjectToString(config.get("location"), ""));

        label = ConversionUtils.jsObjectToString(config.get("label"), "");
        options = config.get("navigationOptions");
        // groupOnly defaults to false, so an entry counts as a controller entry unless the script
        // sets that flag.
        parent = ConversionUtils.jsObjectToBoolean(config.get("groupOnly"), false);
    }

    public Object getHidden() {
        return hidden;
    }

    public FilePresenter getIcon() {
        return filePresenter;
    }

    public String getLabel() {
        return label;
    }

    public Location getLocation() {
        return location;
    }

    public Observable<ChangeEvent> getObservable() {
        return publishSubject.observeOn(AndroidSchedulers.mainThread());
    }

    @DebugLog
    public Object getOptions() {
        return options;
    }

    public AttachmentReference getTarget() {
        return controller;
    }

    public boolean isNotParent() {
        return !parent;
    }

    public void setHidden(Object hidden) {
        // Any script value is converted to a boolean, with false as the fallback.
        this.hidden = ConversionUtils.jsObjectToBoolean(hidden, false);
        publishSubject.onNext(ChangeEvent.getInstance());
    }

    public void setIcon(FilePresenter filePresenter) {
        this.filePresenter = filePresenter;

        // A null presenter clears the icon without style or stream wiring, but still emits a
        // change.
        if (this.filePresenter != null) {
            this.filePresenter.setFontStyle(FontStyle.DRAWER);
            this.filePresenter.getObservable().subscribe(publishSubject);
        }

        publishSubject.onNext(ChangeEvent.getInstance());
    }

    public void setLabel(String label) {
        this.label = label;
        publishSubject.onNext(ChangeEvent.getInstance());
    }

    public void setTarget(AttachmentReference controller) {
        this.controller = controller;
        publishSubject.onNext(ChangeEvent.getInstance());
    }


    private void fetchIcon(final Configuration config) {
        // The icon value must be a script object or absent; it is used only when both src and
        // origin keys are present, otherwise filePresenter stays null.
        final Map icon = (NativeObject) config.get("icon");
        if (icon != null && icon.containsKey("src") && icon.containsKey("origin")) {
            filePresenter = new FilePresenter(icon);
            filePresenter.setFontStyle(FontStyle.DRAWER);
            filePresenter.getObservable().subscribe(publishSubject);

            // This event fires during construction; a PublishSubject does not replay, so observers
            // subscribing afterwards never receive it.
            publishSubject.onNext(ChangeEvent.getInstance());
        }
    }

    public enum Location {
        HEADER, DEFAULT;

        /**
         * Case-insensitive match on the constant name: "header" gives HEADER, while an empty
         * string or "Footer" gives DEFAULT.
         */
        public static Location fromString(String name) {
            for (Location location : Location.values()) {
                if (location.name().equalsIgnoreCase(name)) {
                    return location;
                }
            }
            return DEFAULT;
        }
    }

}
