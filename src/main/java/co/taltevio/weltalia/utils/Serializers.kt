/*
 * Holds one shared Gson instance with custom adapters for RequestType, FieldType, Label.Type,
 * FieldDensity and OffsetDateTime. The instance is built lazily under a lock, so it is created
 * once on first access and every thread then gets that same instance.
 */
package co.taltevio.weltalia.utils

import co.taltevio.weltalia.enums.FieldDensity
import co.taltevio.weltalia.enums.FieldType
import co.taltevio.weltalia.enums.RequestType
import co.taltevio.weltalia.models.Label
import co.taltevio.weltalia.serializers.DateTimeSerializer
import co.taltevio.weltalia.serializers.FieldDensitySerializer
import co.taltevio.weltalia.serializers.FieldTypeSerializer
import co.taltevio.weltalia.serializers.LabelTypeSerializer
import co.taltevio.weltalia.serializers.RequestTypeSerializer

import com.google.gson.GsonBuilder

import org.threeten.bp.OffsetDateTime

object Serializers {

    val GSON by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        GsonBuilder().apply {
            // registerTypeAdapter matches the exact class given, so subclasses of these types do
            // not use these adapters.
            registerTypeAdapter(RequestType::class.java, RequestTypeSerializer())
            registerTypeAdapter(FieldType::class.java, FieldTypeSerializer())
            registerTypeAdapter(Label.Type::class.java, LabelTypeSerializer())
            registerTypeAdapter(FieldDensity::class.java, FieldDensitySerializer())
            registerTypeAdapter(OffsetDateTime::class.java, DateTimeSerializer())
        }.create()
    }
}
