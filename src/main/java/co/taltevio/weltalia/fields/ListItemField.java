/*
 * Holds one ListItem for a clickable list-item field drawn by ListItemView, and turns every change
 * event from that item into a VALUE property update. Only one subscription to an item's observable
 * is live at a time. It is kept in listItemDisposable, and setValue disposes the old subscription
 * before it subscribes to the new item. The value is read and replaced on the UI thread, as the
 * exposure style of both accessors asks. The field is not focusable and claims no automatic width.
 */
package co.taltevio.weltalia.fields;

import android.content.Context;
import android.view.View;

import co.taltevio.weltalia.fields.views.ListItemView;
import co.taltevio.weltalia.models.ChangeEvent;
import co.taltevio.weltalia.models.Configuration;
import co.taltevio.weltalia.models.ListItem;

import in.lannorel.st.rhinowrappers.annotations.CustomWrap;
import in.lannorel.st.rhinowrappers.annotations.ExposeStyle;
import in.lannorel.st.rhinowrappers.annotations.ExposeToJs;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

import org.mozilla.javascript.NativeObject;

@CustomWrap(inherit = true)
public class ListItemField extends Field {

    /**
     * Null when the configuration has no VALUE object or no item inside it; after construction
     * only setValue replaces it.
     */
    private ListItem value;

    /**
     * Null until an item has been subscribed to; setValue disposes it before subscribing again.
     */
    private Disposable listItemDisposable;

    ListItemField(Context context, Configuration config) {
        super(context, config);

        // The VALUE entry must be a NativeObject that holds the item under the VALUE property's
        // name; any other type fails this cast.
        NativeObject value = (NativeObject) config.get(FieldProperty.VALUE);
        if (value != null) {
            // Set directly rather than through setValue, so no VALUE update is emitted during
            // construction; changes inside the item are still reported as VALUE updates.
            this.value = (ListItem) value.get(FieldProperty.VALUE.getName());
            if (this.value != null) {
                listItemDisposable = this.value.getObservable().subscribe(new Consumer<ChangeEvent>() {
                    @Override
                    public void accept(ChangeEvent ignored) throws Exception {
                        propertySubject.onNext(FieldProperty.VALUE);
                    }
                });
            }
        }
    }

    @Override
    protected void addProperties(List<FieldProperty> properties) {
        super.addProperties(properties);
        // VALUE is the only property added here; the inherited ones come first.
        properties.add(FieldProperty.VALUE);
    }

    @Override
    protected void addInterfaces(List<JsInterface> interfaces) {
        // Blank implementation
    }

    @Override
    protected void addEvents(List<Event> events) {
        // CLICK is the only event this field declares.
        events.add(Event.CLICK);
    }

    @Override
    protected View createView(Context context) {
        return new ListItemView(context, this);
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public ListItem getValue() {
        return value;
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void setValue(final ListItem value) {
        this.value = value;

        if (listItemDisposable != null) {
            // Disposing first stops events from the previous item from still arriving as VALUE
            // updates once it has been replaced.
            listItemDisposable.dispose();
        }

        if (value != null) {
            listItemDisposable = value.getObservable().subscribe(new Consumer<ChangeEvent>() {
                @Override
                public void accept(ChangeEvent ignored) throws Exception {
                    propertySubject.onNext(FieldProperty.VALUE);
                }
            });
        }

        // Emitted on every call, including setting null or the same item again.
        propertySubject.onNext(FieldProperty.VALUE);
    }

    @Override
    protected double getAutoPercentage(int orientation, double paddingPercent) {
        // Returns zero whatever the orientation or padding.
        return 0.0f;
    }

    @Override
    public boolean isFieldFocusable() {
        return false;
    }

    @Override
    public void requestFieldFocus() {
        // blank implementation
    }
}
