package co.taltevio.weltalia.interfaces;

import co.taltevio.weltalia.fields.Field;

import java.util.List;

/**
 * Interface that should be implemented by layouts that will
 * have multiple {@link Field} elements.
 */
public interface FieldGroup {
    /**
     * Layouts that hold fields; the index overloads insert at a position in the group's order.
     */
    void addField(Field field);
    void addField(Field field, int index);

    void addFields(List<Field> list, int index);
    void removeField(Field field);
    void removeFields(List<Field> list);

    void setFields(List<Field> fieldList);
}
