/*
 * A Gson deserializer that reads a JSON string and converts it with FieldType.fromString. That
 * method decides how unknown values are handled.
 */
package co.taltevio.weltalia.serializers;

import co.taltevio.weltalia.enums.FieldType;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class FieldTypeSerializer implements JsonDeserializer<FieldType> {

    @Override
    public FieldType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return FieldType.fromString(json.getAsString());
    }
}
