/*
 * Backs a field that groups child fields under a label, handing child bookkeeping and layout to a
 * FieldGroupManager created in the constructor. Every add or set path first copies this group's
 * read-only state onto the incoming fields. Changing read-only later re-applies it to all current
 * children, so children follow the group. createView gives the group view's field root to the
 * manager and lays the children out, and isLayoutReady then reports the manager's laid-out state.
 */
package co.taltevio.weltalia.fields;

import android.content.Context;
import android.view.View;

import co.taltevio.weltalia.extensions.ConversionUtils;
import co.taltevio.weltalia.fields.field_manager.FieldGroupManager;
import co.taltevio.weltalia.fields.views.GroupView;
import co.taltevio.weltalia.interfaces.FieldGroup;
import co.taltevio.weltalia.interfaces.LayoutReadyManager;
import co.taltevio.weltalia.models.Configuration;

import in.lannorel.st.rhinowrappers.annotations.CustomWrap;
import in.lannorel.st.rhinowrappers.annotations.ExposeStyle;
import in.lannorel.st.rhinowrappers.annotations.ExposeToJs;

import java.util.List;

@CustomWrap(inherit = true)
public class GroupField extends Field implements FieldGroup, LayoutReadyManager {

    private String label;
    private FieldGroupManager fieldGroupManager;

    GroupField(Context context, Configuration config) {
        super(context, config);

        fieldGroupManager = new FieldGroupManager(this);

        setLabel(config.get(FieldProperty.LABEL));
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void addField(Field field, int index) {
        // Read-only is applied before the manager receives the field, so the child joins the group
        // already matching the group's state.
        applyReadOnlyToChildField(field);
        fieldGroupManager.addField(field, index);
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void addField(Field field) {
        applyReadOnlyToChildField(field);
        fieldGroupManager.addField(field);
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void addFields(List<Field> fields, int index) {
        applyReadOnlyToChildFields(fields);
        fieldGroupManager.addFields(fields, index);
    }

    public String getJavaLabel() {
        return label;
    }

    @ExposeToJs
    public Object getLabel() {
        return label;
    }


    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void removeField(Field field) {
        // Removal leaves the child's read-only state as the group last set it.
        fieldGroupManager.removeField(field);
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void removeFields(List<Field> fields) {
        fieldGroupManager.removeFields(fields);
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void setFields(List<Field> fields) {
        applyReadOnlyToChildFields(fields);
        fieldGroupManager.setFields(fields);
    }

    @ExposeToJs
    public void setLabel(Object label) {
        this.label = ConversionUtils.jsObjectToString(label, "");
        propertySubject.onNext(FieldProperty.LABEL);
    }

    @ExposeToJs
    public boolean isLayoutReady() {
        return fieldGroupManager.isLaidOut();
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void setReadOnly(Object readOnly) {
        // The superclass updates this group's own readOnly first, so the children below receive
        // the new value rather than the old one.
        super.setReadOnly(readOnly);

        // readonly can be called from super constructor
        if (fieldGroupManager != null) {
            applyReadOnlyToChildFields(fieldGroupManager.getFields());
        }
    }

    @Override
    protected double getAutoPercentage(int fieldHeight, double percentage) {
        // For example, a percentage of 0.25 returns 0.75; fieldHeight is not used.
        return 1 - percentage;
    }

    @Override
    protected void addEvents(List<Event> events) {
        // No events
    }

    @Override
    protected void addInterfaces(List<JsInterface> interfaces) {
        // FIELD_GROUP carries the exposed name "FieldGroup".
        interfaces.add(JsInterface.FIELD_GROUP);
    }

    @Override
    protected void addProperties(List<FieldProperty> properties) {
        super.addProperties(properties);
        properties.add(FieldProperty.LABEL);
    }

    @Override
    protected View createView(Context context) {
        GroupView view = new GroupView(context, this);
        // The main layout is set first so that layoutFields has a container to place the children
        // in.
        fieldGroupManager.setMainLayout(view.getFieldRoot());
        fieldGroupManager.layoutFields();
        return view;
    }

    @Override
    public void requestFieldFocus() {
        // No focus
    }

    @Override
    public boolean isFieldFocusable() {
        return false;
    }

    private void applyReadOnlyToChildField(Field field) {
        // Null children are skipped rather than passed to setReadOnly.
        if (field == null) return;

        field.setReadOnly(readOnly);
    }

    private void applyReadOnlyToChildFields(List<Field> fields) {
        if (fields == null) return;

        for (Field sub : fields) {
            applyReadOnlyToChildField(sub);
        }
    }

}
