/*
 * A Gson deserializer that reads a JSON string and maps it to a Label.Type through
 * Label.Type.fromKey. That method handles any unknown keys.
 */
package co.taltevio.weltalia.serializers;

import co.taltevio.weltalia.models.Label;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class LabelTypeSerializer implements JsonDeserializer<Label.Type> {

    @Override
    public Label.Type deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return Label.Type.fromKey(json.getAsString());
    }
}
