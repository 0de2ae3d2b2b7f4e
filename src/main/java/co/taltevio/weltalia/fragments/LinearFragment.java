/*
 * Keeps an ordered list of Field objects and mirrors it as child views of a LinearLayout. The list
 * persists across view destruction, while views are added or removed only when the container is
 * bound. onCreateView rebuilds the children from the list. The add, remove and set methods are
 * marked for JavaScript exposure with the RUN_ON_UI_THREAD style. The fragment also reports the
 * FieldGroup interface and a fields property to its base class and serializes the list under that
 * property.
 */
package co.taltevio.weltalia.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.fields.Field;
import co.taltevio.weltalia.interfaces.FieldGroup;
import co.taltevio.weltalia.interfaces.LayoutReadyManager;

import in.lannorel.st.rhinowrappers.annotations.CustomWrap;
import in.lannorel.st.rhinowrappers.annotations.ExposeStyle;
import in.lannorel.st.rhinowrappers.annotations.ExposeToJs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@CustomWrap(inherit = true)
public class LinearFragment extends BaseFragment implements LayoutReadyManager, FieldGroup {
    public static final String INTERFACE_FIELD_GROUP = FieldGroup.class.getSimpleName();
    public static final String PROPERTY_FIELDS = "fields";

    /**
     * Survives onDestroyView, so the next onCreateView can recreate the children from it.
     */
    private List<Field> fields = new ArrayList<>();
    @BindView(R.id.linearContainer)
    LinearLayout linearContainer;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_linear;
    }

    @Override
    public boolean isLayoutReady() {
        // False before onCreateView binds the container and after unbind clears it. While false,
        // field changes touch only the list.
        return linearContainer != null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, view);

        // Each field is appended at the current child count, so the children end up in list order.
        for (Field field : this.fields) {
            addFieldToLayout(field, linearContainer.getChildCount());
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // If a field reports a ViewGroup parent, every child of that parent is removed, not only
        // this field's view.
        for (final Field field : this.fields) {
            if (field.getParent() instanceof ViewGroup) {
                ((ViewGroup) field.getParent()).removeAllViews();
            }
        }
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    @Override
    public void addField(Field field, int viewPosition) {
        // viewPosition serves as both the list index and the child index. List.add throws
        // IndexOutOfBoundsException when it is below 0 or above the list size.
        this.fields.add(viewPosition, field);
        addFieldToLayout(field, viewPosition);
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    @Override
    public void addField(Field field) {
        this.fields.add(field);
        // The index of the field just appended, which matches the child position as long as the
        // list and the container are in step.
        addFieldToLayout(field, this.fields.size() - 1);
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    @Override
    public void addFields(List<Field> fields, int viewPosition) {
        // Inserts the fields at consecutive positions so the block keeps its order. For example,
        // fields A and B added at position 2 land at 2 and 3.
        for (Field field : fields) {
            addField(field, viewPosition);
            viewPosition++;
        }
    }

    /**
     * The field's view is created even when no container is bound; in that case it is simply not
     * attached.
     */
    private void addFieldToLayout(Field field, int viewPosition) {
        View view = field.createView();
        if (isLayoutReady()) {
            linearContainer.addView(view, viewPosition, getLayoutParams(field, view));
        }
    }

    /**
     * Reuses the view's own params, which must be LinearLayout.LayoutParams or the cast throws
     * ClassCastException. If the view has no params, it gets full width and wrap-content height.
     */
    private LinearLayout.LayoutParams getLayoutParams(Field field, View view) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A positive weight switches the field to weighted sizing, with height 0 so LinearLayout
        // splits the leftover space by weight. A weight-2 field then gets twice the extra space of
        // a weight-1 field.
        if (field.getJavaWeight() > 0) {
            params.height = 0;
            params.weight = (float) field.getJavaWeight();
        }
        return params;
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    @Override
    public void removeField(Field field) {
        // Removes only the first matching list entry. The view from field.getView() is removed
        // from the container even if the list held no such entry.
        this.fields.remove(field);
        if (isLayoutReady()) {
            linearContainer.removeView(field.getView());
        }
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    @Override
    public void removeFields(List<Field> fields) {
        for (Field field : fields) {
            removeField(field);
        }
    }

    @Override
    public void serializeProperties(@NonNull JSONObject jsonObject) throws JSONException {
        super.serializeProperties(jsonObject);
        // accumulate stores the list under "fields". If the base class already put a value there,
        // both values end up together in a JSON array.
        jsonObject.accumulate(PROPERTY_FIELDS, fields);
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    @Override
    public void setFields(List<Field> fields) {
        // Old children are cleared first because addField below attaches a view for every field
        // again. Without this, stale views would remain beside the new ones.
        if (linearContainer != null) {
            linearContainer.removeAllViews();
        }
        // copy first, the given list may be the current one
        List<Field> newFields = new ArrayList<>(fields);
        this.fields.clear();
        for (Field field : newFields) {
            addField(field);
        }
    }

    @Override
    protected void addOwnInterfaces(@NonNull List<String> interfaces) {
        super.addOwnInterfaces(interfaces);
        // Adds FieldGroup's simple name to the interface names collected by the base class.
        interfaces.add(INTERFACE_FIELD_GROUP);
    }

    @Override
    protected void addOwnProperties(@NonNull List<String> properties) {
        super.addOwnProperties(properties);
        // Adds "fields" to the property names collected by the base class, matching the key used
        // in serializeProperties.
        properties.add(PROPERTY_FIELDS);
    }
}
