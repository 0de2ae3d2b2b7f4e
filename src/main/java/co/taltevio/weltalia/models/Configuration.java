/*
 * Wraps a JS configuration map, which may be null, and gives lookups that are safe when it is
 * null. Keys are plain strings, or taken from a FieldProperty's name.
 */
package co.taltevio.weltalia.models;

import android.support.annotation.Nullable;

import co.taltevio.weltalia.fields.FieldProperty;
import co.taltevio.weltalia.helpers.JsHelper;

import java.util.Map;

public class Configuration {

    private final Map jsConfig;

    public Configuration(Map js) {
        this.jsConfig = js;
    }

    public final boolean contains(FieldProperty property) {
        return contains(property.getName());
    }

    public final boolean contains(String key) {
        // A null map contains nothing.
        return jsConfig != null && jsConfig.containsKey(key);
    }

    @Nullable
    public final Object get(FieldProperty property) {
        return get(property.getName());
    }

    @Nullable
    public final Object get(String key) {
        // Returns null both when the key is absent and when it maps to null.
        return contains(key)
                ? jsConfig.get(key)
                : null;
    }

    public Map getJsConfig() {
        // When the map is null, a new empty object is returned on each call, so changes made to it
        // are not kept.
        return jsConfig == null ? JsHelper.newNativeObject() : jsConfig;
    }

}
