/*
 * Exposes a CarouselField's item adapter, current index, height in lines and label to script code.
 * Each setter converts its argument with JsHelper.jsToJava and calls the field on the caller's
 * thread. Only the adapter gets a specific type, PresenterItemAdapter, so the carousel's items
 * come from a script-supplied object, while index, height and label pass as Object.
 */
package co.taltevio.weltalia.wrappers;

import co.taltevio.weltalia.fields.CarouselField;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.interfaces.js.PresenterItemAdapter;

import com.weltalia.rhino.ExtendedWrapper;

import in.lannorel.st.rhinowrappers.annotations.CustomWrapGen;

@CustomWrapGen
public class CarouselFieldWrapper extends FieldWrapper implements ExtendedWrapper {

    public final static Class WRAPPED_CLASS = CarouselField.class;
    private CarouselField javaObject;

    public CarouselFieldWrapper(CarouselField javaObject) {
        super(javaObject);
        this.javaObject = javaObject;
    }

    public PresenterItemAdapter getAdapter() {
        return javaObject.getAdapter();
    }

    public Object getCurrentIndex() {
        return javaObject.getCurrentIndex();
    }

    public Object getHeightLines() {
        return javaObject.getHeightLines();
    }

    public Object getLabel() {
        return javaObject.getLabel();
    }

    public void setAdapter(Object _adapter) {
        // jsToJava is asked for the PresenterItemAdapter interface, and the cast throws
        // ClassCastException if it returns another type.
        PresenterItemAdapter adapter = (PresenterItemAdapter) JsHelper.jsToJava(_adapter, PresenterItemAdapter.class);
        javaObject.setAdapter(adapter);
    }

    public void setCurrentIndex(Object _currentIndex) {
        // The index passes as an Object, so this wrapper checks no range.
        Object currentIndex = JsHelper.jsToJava(_currentIndex, Object.class);
        javaObject.setCurrentIndex(currentIndex);
    }

    public void setHeightLines(Object _heightLines) {
        Object heightLines = JsHelper.jsToJava(_heightLines, Object.class);
        javaObject.setHeightLines(heightLines);
    }

    public void setLabel(Object _label) {
        Object label = JsHelper.jsToJava(_label, Object.class);
        javaObject.setLabel(label);
    }

    public CarouselField unwrap() {
        return javaObject;
    }

    public Class getWrappedClass() {
        return WRAPPED_CLASS;
    }

}
