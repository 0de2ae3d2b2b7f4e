/*
 * A Gson deserializer that reads a JSON string and passes it to FieldDensity.fromKey. That method
 * decides which keys are valid and what an unknown key becomes.
 */
package co.taltevio.weltalia.serializers;

import co.taltevio.weltalia.enums.FieldDensity;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class FieldDensitySerializer implements JsonDeserializer<FieldDensity> {

    @Override
    public FieldDensity deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return FieldDensity.fromKey(json.getAsString());
    }
}
