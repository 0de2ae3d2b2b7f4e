/*
 * A Gson deserializer that reads a JSON string and maps it to a RequestType through
 * RequestType.fromKey. That method handles any unknown keys.
 */
package co.taltevio.weltalia.serializers;

import co.taltevio.weltalia.enums.RequestType;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class RequestTypeSerializer implements JsonDeserializer<RequestType> {

    @Override
    public RequestType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return RequestType.fromKey(json.getAsString());
    }
}
