/*
 * Serializable records of the stored settings, services and consent history. Every field has a
 * default, so decoding fills in absent fields.
 */
package storage

import kotlinx.serialization.Serializable

/**
 * The settings and service consents kept under the "settings" key.
 */
@Serializable
data class StorageSettings(
    val controllerId: String = "",
    val id: String = "",
    val language: String = "",
    val version: String = "",
    val services: List<StorageService> = emptyList(),
)

/**
 * One service's current status together with the history entries saved with it.
 */
@Serializable
data class StorageService(
    val id: String = "",
    val processorId: String = "",
    val status: Boolean = false,
    val history: List<StorageConsentHistory> = emptyList(),
)

/**
 * action and type are plain strings here, not enums.
 */
@Serializable
data class StorageConsentHistory(
    val action: String = "",
    val status: Boolean = false,
    val type: String = "",
    val language: String = "",
    val timestampInMillis: Long = 0L,
)
