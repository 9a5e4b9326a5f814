package json

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

class JsonParser {

    fun <T> decode(deserializer: DeserializationStrategy<T>, text: String): T = json.decodeFromString(deserializer, text)

    fun <T> encode(serializer: SerializationStrategy<T>, value: T): String = json.encodeToString(serializer, value)

    fun parse(text: String): JsonElement = json.parseToJsonElement(text)

    companion object {
        // Unknown fields are skipped, so a document from a newer service still decodes.
        @JvmField val json = Json {
            ignoreUnknownKeys = true
            isLenient = true
            encodeDefaults = true
        }
    }
}
