/*
 * Exposes a CardAction's icon, id, location and title to script code; CardAction is the element
 * type of a fragment's action list. Setters convert with JsHelper.jsToJava to the target type,
 * casting to String or FilePresenter where the model is typed, and act on the caller's thread.
 * Getters return the model's values.
 */
package co.taltevio.weltalia.wrappers;

import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.models.CardAction;
import co.taltevio.weltalia.resource.FilePresenter;

import com.weltalia.rhino.ExtendedWrapper;

import in.lannorel.st.rhinowrappers.annotations.CustomWrapGen;

@CustomWrapGen
public class CardActionWrapper implements ExtendedWrapper {

    public final static Class WRAPPED_CLASS = CardAction.class;
    private CardAction javaObject;

    public CardActionWrapper(CardAction javaObject) {
        this.javaObject = javaObject;
    }

    public FilePresenter getIcon() {
        return javaObject.getIcon();
    }

    public String getId() {
        return javaObject.getId();
    }

    public Object getLocation() {
        return javaObject.getLocation();
    }

    public String getTitle() {
        return javaObject.getTitle();
    }

    public void setIcon(Object _icon) {
        // The icon here is a FilePresenter, whereas ActionFieldWrapper uses a FileResource for its
        // icon.
        FilePresenter icon = (FilePresenter) JsHelper.jsToJava(_icon, FilePresenter.class);
        javaObject.setIcon(icon);
    }

    public void setId(Object _id) {
        String id = (String) JsHelper.jsToJava(_id, String.class);
        javaObject.setId(id);
    }

    public void setLocation(Object _location) {
        // Location stays an untyped Object, and its meaning is up to CardAction.
        Object location = JsHelper.jsToJava(_location, Object.class);
        javaObject.setLocation(location);
    }

    public void setTitle(Object _title) {
        String title = (String) JsHelper.jsToJava(_title, String.class);
        javaObject.setTitle(title);
    }

    public CardAction unwrap() {
        return javaObject;
    }

    public Class getWrappedClass() {
        return WRAPPED_CLASS;
    }

}
