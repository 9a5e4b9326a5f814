package jsonsupport

import json.JsonParser
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.Json
import logging.Logger

@JvmField val defaultJson: Json = JsonParser.json

/** The decoded value, or null (logged) when [text] does not decode. */
fun <T> Json.decodeOrNull(deserializer: DeserializationStrategy<T>, text: String, logger: Logger): T? = try {
    decodeFromString(deserializer, text)
} catch (e: Exception) {
    logger.error("Unable to decode the stored data", e)
    null
}
