// Stand-in for the consent SDK's class: the consent string's vendors as the consent API takes them.
package com.usercentrics.sdk.v2.consent.data

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

@Serializable
data class ConsentStringObjectDto(
    // Expiry in ms
    val timestampInMillis: Long,
    // Per vendor: id, then its three id lists
    @Serializable(with = VendorEntriesSerializer::class)
    val vendors: List<List<Any>>
)

/** Writes each vendor entry as a JSON array of ids and id arrays, and reads it back. */
object VendorEntriesSerializer : KSerializer<List<List<Any>>> {
    private val elements = ListSerializer(ListSerializer(JsonElement.serializer()))
    override val descriptor: SerialDescriptor = elements.descriptor

    override fun serialize(encoder: Encoder, value: List<List<Any>>) {
        encoder.encodeSerializableValue(elements, value.map { entry -> entry.map(::toJson) })
    }

    override fun deserialize(decoder: Decoder): List<List<Any>> =
        decoder.decodeSerializableValue(elements).map { entry -> entry.map(::fromJson) }

    private fun toJson(value: Any?): JsonElement = when (value) {
        is Number -> JsonPrimitive(value)
        is Collection<*> -> JsonArray(value.map(::toJson))
        else -> JsonPrimitive(value?.toString())
    }

    private fun fromJson(element: JsonElement): Any = when (element) {
        is JsonArray -> element.map(::fromJson)
        else -> element.jsonPrimitive.intOrNull ?: element.jsonPrimitive.content
    }
}
