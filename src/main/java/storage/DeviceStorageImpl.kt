/*
 * Reads and writes the SDK's persisted state through two SharedPreferencesStore instances taken
 * from storageHolder. Consent settings and TCF data are stored as JSON under "settings" and "tcf",
 * timestamps as decimal strings, and the TC string is also mirrored into the IAB store. Every read
 * decodes afresh from the store, so there is no cached copy to keep in sync. Every write replaces
 * the whole value under its key.
 */
package storage

import app.game.DatabaseSession
import json.JsonParser
import logging.Logger
import migration.Migration
import com.usercentrics.sdk.services.deviceStorage.models.StorageTCF
import seltenia.ConsentSettings
import seltenia.ServiceConsent

/**
 * The SDK's stored data: storageHolder.first holds the SDK's own entries, storageHolder.second the
 * IAB entries that other parties read, and the data written before versioning.
 */
class DeviceStorageImpl(
    @JvmField val storageHolder: DatabaseSession,
    @JvmField val logger: Logger,
    @JvmField val version: Int,
    @JvmField val migrations: List<Migration>,
    @JvmField val jsonParser: JsonParser,
) : DeviceStorage {

    /**
     * The cast throws ClassCastException when first or second is not a SharedPreferencesStore.
     * keyValueStore and storage return this same object.
     */
    val store: SharedPreferencesStore
        get() = storageHolder.first as SharedPreferencesStore

    // The SDK's own entries, as the facade reads them.
    val keyValueStore: SharedPreferencesStore
        get() = store

    val storage: SharedPreferencesStore
        get() = store

    val iabStorage: SharedPreferencesStore
        get() = storageHolder.second as SharedPreferencesStore

    /**
     * Empty settings when nothing was stored yet.
     */
    override val storedSettings: StorageSettings
        get() {
            // An absent key gives a StorageSettings with all defaults; otherwise the stored JSON
            // is decoded on every access.
            val json = store.getString("settings", null) ?: return StorageSettings()
            return jsonParser.decode(StorageSettings.serializer(), json)
        }

    // Runs the steps that lead to toVersion; a version without a step has nothing to change.
    override fun migrate(fromVersion: Int, toVersion: Int) {
        for (migration in migrations) {
            // Every migration whose version equals toVersion runs, in list order.
            if (migration.version == toVersion) {
                migration.migrate()
            }
        }
    }

    // When the user last decided on the banner; null before the first decision.
    fun getCmpTimestampMillis(): Long? = store.getString("cmp_timestamp_millis", null)?.toLongOrNull()

    /**
     * Stored as decimal text. The getter turns text that is not a valid Long into null, so "12345"
     * reads back as 12345.
     */
    fun setCmpTimestampMillis(millis: Long) {
        store.putString("cmp_timestamp_millis", millis.toString())
    }

    // When the TC string was last saved, for the TCF resurface after 13 months.
    fun getResurfaceTimestampMillis(): Long? = store.getString("tcf_resurface_timestamp_millis", null)?.toLongOrNull()

    fun setResurfaceTimestampMillis(millis: Long) {
        store.putString("tcf_resurface_timestamp_millis", millis.toString())
    }

    /** The TCF data kept under "tcf"; empty when nothing was stored. */
    var storageTcf: StorageTCF
        get() = store.getString("tcf", null)?.let { jsonParser.decode(StorageTCF.serializer(), it) } ?: StorageTCF()
        set(value) {
            // Encodes the whole record and overwrites the previous value; the getter falls back to
            // an empty StorageTCF when the key is absent.
            store.putString("tcf", jsonParser.encode(StorageTCF.serializer(), value))
        }

    val storedTcf: StorageTCF
        get() = storageTcf

    fun clearTcfData() {
        // Three separate removals, each applied on its own: the SDK's record plus the TC string
        // and additional consent string in the IAB store.
        store.remove("tcf")
        iabStorage.remove("IABTCF_TCString")
        iabStorage.remove("IABTCF_AddtlConsent")
    }

    /** Keeps the given services' consents, with their histories, as the stored settings. */
    fun saveSettings(settings: ConsentSettings, services: List<ServiceConsent>) {
        // id and language are not passed and stay at their empty defaults. The service list
        // replaces whatever was stored before.
        val stored = StorageSettings(
            controllerId = settings.controllerId,
            version = settings.version,
            services = services.map { service ->
                StorageService(service.id, service.processorId, service.consent.status, service.consent.history.map {
                    // action and type are kept as their name strings; timestamp is stored as
                    // timestampInMillis.
                    StorageConsentHistory(it.action.name, it.status, it.type.name, it.language, it.timestamp)
                })
            },
        )
        store.putString("settings", jsonParser.encode(StorageSettings.serializer(), stored))
    }
}
