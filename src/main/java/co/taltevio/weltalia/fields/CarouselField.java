/*
 * Models a horizontally browsed list whose items come from a script-supplied PresenterItemAdapter,
 * along with a current index, a height in lines and a label. The FieldType given at construction
 * never changes and decides in createView which of two views is built. Setters convert script
 * values and announce each change on propertySubject, while the view reports index changes back
 * through its listener. The events offered are CHANGE_ITEM and ITEM_CLICKED.
 */
package co.taltevio.weltalia.fields;

import android.content.Context;
import android.view.View;

import co.taltevio.weltalia.enums.FieldType;
import co.taltevio.weltalia.extensions.ConversionUtils;
import co.taltevio.weltalia.fields.views.CarouselScrollView;
import co.taltevio.weltalia.fields.views.CarouselSnapView;
import co.taltevio.weltalia.interfaces.js.PresenterItemAdapter;
import co.taltevio.weltalia.models.Configuration;

import in.lannorel.st.rhinowrappers.annotations.CustomWrap;
import in.lannorel.st.rhinowrappers.annotations.ExposeToJs;

import java.util.List;

@CustomWrap(inherit = true)
public class CarouselField extends Field {

    private final FieldType type;

    private PresenterItemAdapter adapter;
    private int currentIndex, heightLines;
    private String label;

    CarouselField(Context context, Configuration config, FieldType type) {
        super(context, config);
        this.type = type;
        this.setCurrentIndex(config.get(FieldProperty.CURRENT_INDEX));
        // The adapter entry is cast directly, so a non-null value of another type throws
        // ClassCastException, while null simply leaves no adapter.
        this.setAdapter((PresenterItemAdapter) config.get(FieldProperty.ADAPTER));
        this.setHeightLines(config.get(FieldProperty.HEIGHT_LINES));
        this.setLabel(config.get(FieldProperty.LABEL));
    }

    @ExposeToJs
    public PresenterItemAdapter getAdapter() {
        return adapter;
    }

    @ExposeToJs
    public Object getCurrentIndex() {
        // Returned to the script as a boxed Integer.
        return  currentIndex;
    }

    @ExposeToJs
    public Object getHeightLines() {
        return heightLines;
    }

    public int getJavaCurrentIndex() {
        return currentIndex;
    }

    public int getJavaHeightLines() {
        return heightLines;
    }

    public String getJavaLabel() {
        return label;
    }

    @ExposeToJs
    public Object getLabel() {
        return label;
    }

    @ExposeToJs
    public void setAdapter(PresenterItemAdapter adapter) {
        this.adapter = adapter;
        propertySubject.onNext(FieldProperty.ADAPTER);
    }

    @ExposeToJs
    public void setCurrentIndex(Object currentIndex) {
        // 0, the first item, is passed as the conversion's fallback.
        this.currentIndex = ConversionUtils.jsObjectToInt(currentIndex, 0);
        propertySubject.onNext(FieldProperty.CURRENT_INDEX);
    }

    @ExposeToJs
    public void setHeightLines(Object heightLines) {
        // 1, a single line, is passed as the conversion's fallback.
        this.heightLines = ConversionUtils.jsObjectToInt(heightLines, 1);
        propertySubject.onNext(FieldProperty.HEIGHT_LINES);
    }

    @ExposeToJs
    public void setLabel(Object label) {
        this.label = ConversionUtils.jsObjectToString(label, "");
        propertySubject.onNext(FieldProperty.LABEL);
    }

    @Override protected void addEvents(List<Event> events) {
        events.add(Event.CHANGE_ITEM);
        events.add(Event.ITEM_CLICKED);
    }

    @Override protected void addInterfaces(List<JsInterface> jsInterfaces) {}

    @Override protected double getAutoPercentage(int type, double freeSpace) {
        // Takes the remainder of the space, so a freeSpace of 0.1 gives 0.9.
        return 1 - freeSpace;
    }

    @Override protected void addProperties(List<FieldProperty> properties) {
        super.addProperties(properties);
        properties.add(FieldProperty.ADAPTER);
        properties.add(FieldProperty.CURRENT_INDEX);
        properties.add(FieldProperty.HEIGHT_LINES);
    }

    @Override protected View createView(Context context) {
        OnValueChangeListener<Integer> onChangeListener = new OnValueChangeListener<Integer>() {

            @Override public void onValueChange(Integer value) {
                // Scrolling in the view updates the index directly, with no CURRENT_INDEX
                // notification back to the view; unboxing fails if the view passes null.
                currentIndex = value;
            }

        };
        // Only CAROUSEL_SCROLL selects the scroll view, and every other type falls through to the
        // snap view.
        return type == FieldType.CAROUSEL_SCROLL ?
                new CarouselScrollView(context, this, onChangeListener) :
                new CarouselSnapView(context, this, onChangeListener);
    }

    @Override public boolean isFieldFocusable() {
        return false;
    }

    @Override public void requestFieldFocus() {
        // Do nothing
    }
}
