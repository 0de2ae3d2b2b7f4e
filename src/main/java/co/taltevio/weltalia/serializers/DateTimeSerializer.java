/*
 * Converts OffsetDateTime values to and from JSON strings for Gson. Reading hands the string to
 * ConversionUtils.jsObjectToDateTime. Writing goes through Instant, so the output is an ISO-8601
 * instant in UTC and the offset is not kept.
 */
package co.taltevio.weltalia.serializers;

import co.taltevio.weltalia.extensions.ConversionUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.threeten.bp.Instant;
import org.threeten.bp.OffsetDateTime;

public class DateTimeSerializer implements JsonDeserializer<OffsetDateTime>, JsonSerializer<OffsetDateTime> {

    @Override
    public OffsetDateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return ConversionUtils.jsObjectToDateTime(json.getAsString());
    }

    @Override
    public JsonElement serialize(OffsetDateTime src, Type typeOfSrc, JsonSerializationContext context) {
        // For example, 10:00 at offset +02:00 is written as 08:00:00Z.
        return new JsonPrimitive(Instant.from(src).toString());
    }
}
