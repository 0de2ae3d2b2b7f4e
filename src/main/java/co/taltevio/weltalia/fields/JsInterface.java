/*
 * Lists interfaces a field can declare to script, each with its exposed name.
 */
package co.taltevio.weltalia.fields;

public enum JsInterface {

    FIELD_GROUP("FieldGroup");

    private final String name;

    JsInterface(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
