package co.taltevio.weltalia.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.fields.Field;
import co.taltevio.weltalia.fields.field_manager.FieldGroupManager;
import co.taltevio.weltalia.helpers.Events;
import co.taltevio.weltalia.interfaces.FieldGroup;
import co.taltevio.weltalia.interfaces.LayoutReadyManager;

import hugo.weaving.DebugLog;

import in.lannorel.st.rhinowrappers.annotations.CustomWrap;
import in.lannorel.st.rhinowrappers.annotations.ExposeStyle;
import in.lannorel.st.rhinowrappers.annotations.ExposeToJs;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Card that lays out a list of script-managed fields; all field bookkeeping is delegated to
 * FieldGroupManager.
 */
@CustomWrap(inherit = true)
public class DefaultFragment extends BaseFragment implements FieldGroup, LayoutReadyManager {

    public static final String PROPERTY_FIELDS = "fields";

    // String constants
    public static final String INTERFACE_FIELD_GROUP = FieldGroup.class.getSimpleName();

    /* Main field layout of this layout */
    private ViewGroup mainLayout;

    private FieldGroupManager fieldGroupManager;

    public DefaultFragment() {
        // The manager is created with the fragment so fields can be added before any view exists;
        // they are laid out once the view is created.
        fieldGroupManager = new FieldGroupManager(this);
    }

    /**
     * Adds a field to the layout group.
     *
     * @param field field to be added
     * @param index index where to add
     */
    @Override
    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void addField(final Field field, final int index) {
        fieldGroupManager.addField(field, index);
    }

    /**
     * Adds a field to the end of the list.
     * In order to avoid conflicts, use addField(field, index)
     *
     * @param field that needs to be added
     */
    @Override
    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void addField(Field field) {
        fieldGroupManager.addField(field);
    }

    /**
     * Adds collection of fields to the field group
     *
     * @param collection fields to be added to the field group
     * @param index      index where to add
     */
    @Override
    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void addFields(final List<Field> collection, int index) {
        fieldGroupManager.addFields(collection, index);
    }

    /**
     * The layout is ready once the fragment's view has been created.
     *
     * @return true if the view exists
     */
    @Override
    public boolean isLayoutReady() {
        // Tells the field manager whether fields can be attached to views now or must wait for
        // onViewCreated.
        return getView() != null;
    }

    /**
     * @return all fields
     */
    @ExposeToJs
    public List<Field> getFields() {
        return fieldGroupManager.getFields();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, view);
        // The manager needs the inner field container, not the fragment root, as the parent for
        // field views.
        mainLayout = ButterKnife.findById(view, R.id.layout_default_card);

        fieldGroupManager.setMainLayout(mainLayout);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Field views are detached when the view goes away so they can be attached to a new view
        // later; the field list itself is kept.
        fieldGroupManager.removeFieldsFromLayout();
        // Drops event subscriptions of the current fields so they do not outlive the view.
        Events.unsubscribe(this.getFields());
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Add all fields
        fieldGroupManager.layoutFields();
    }

    @Override
    @DebugLog
    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void removeField(Field field) {
        fieldGroupManager.removeField(field);
    }

    /**
     * This method removes the fields from the layout group.
     *
     * @param collection fields to be removed
     */
    @Override
    @DebugLog
    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void removeFields(List<Field> collection) {
        fieldGroupManager.removeFields(collection);
    }

    @Override
    public void serializeProperties(@NonNull JSONObject json) throws JSONException {
        super.serializeProperties(json);
        // The field list is written under "fields" alongside the base card properties.
        json.accumulate(PROPERTY_FIELDS, getFields());
    }

    /**
     * Sets new fields while removing the old ones
     *
     * @param fields list of the new fields
     */
    @Override
    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void setFields(List<Field> fields) {
        fieldGroupManager.setFields(fields);
    }

    @Override
    protected void addOwnInterfaces(@NonNull List<String> interfaces) {
        super.addOwnInterfaces(interfaces);
        interfaces.add(INTERFACE_FIELD_GROUP);
    }

    @Override
    protected void addOwnProperties(@NonNull List<String> properties) {
        super.addOwnProperties(properties);
        properties.add(PROPERTY_FIELDS);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_default;
    }
}
