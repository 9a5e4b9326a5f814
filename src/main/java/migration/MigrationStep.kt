/*
 * Implements four storage upgrades in one class, picked by kind in migrate. The first constructor
 * leaves jsonParser null; the second fixes version 6 and kind 3 and supplies the parser. Each
 * branch rewrites values in store in place and returns early when its key is absent; kinds 1 and 2
 * read the names kind 0 gives, and the JSON branch expects MigrationStepJson's services array.
 */
package migration

import app.game.DatabaseSession
import json.JsonParser
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.long

/**
 * Kind 0 (version 2) gives the moved legacy entries their current keys. Kind 1 (version 4) turns
 * the CCPA timestamp from seconds into milliseconds. Kind 2 (version 5) writes the user-action
 * flag as "true"/"false" instead of "1"/"0". The JSON form (version 6) turns each history entry's
 * timestamp in seconds into timestampInMillis.
 */
class MigrationStep : Migration {
    @JvmField val kind: Int
    @JvmField val jsonParser: JsonParser?

    constructor(storageHolder: DatabaseSession, version: Int, kind: Int) : super(storageHolder, version) {
        this.kind = kind
        this.jsonParser = null
    }

    constructor(storageHolder: DatabaseSession, jsonParser: JsonParser) : super(storageHolder, 6) {
        this.kind = 3
        this.jsonParser = jsonParser
    }

    override fun migrate() {
        when (kind) {
            // Example: a value under "uc_tcf" is written under "actual_tcf" and the old key is
            // removed; absent keys are skipped.
            0 -> for (key in MigrationKey.values()) {
                val value = store.getString(key.storageKey, null) ?: continue
                store.putString(key.currentKey, value)
                store.remove(key.storageKey)
            }
            1 -> {
                val seconds = store.getString("ccpa_timestamp_millis", null) ?: return
                // Example: "12" becomes "12000"; a value that is not a whole number makes toLong
                // throw.
                store.putString("ccpa_timestamp_millis", (seconds.toLong() * 1000).toString())
            }
            2 -> {
                val flag = store.getString("user_action_required", null) ?: return
                // Example: "1" or "TRUE" becomes "true"; "0" and any other text become "false".
                store.putString("user_action_required", (flag == "1" || flag.toBoolean()).toString())
            }
            else -> {
                val json = store.getString("settings", null) ?: return
                val settings = jsonParser!!.parse(json) as JsonObject
                val services = settings["services"] as? JsonArray ?: return
                val migrated = JsonArray(services.map { service ->
                    service as JsonObject
                    // A service without a history array gets an empty one.
                    val history = service["history"] as? JsonArray ?: JsonArray(emptyList())
                    JsonObject(service + ("history" to JsonArray(history.map { entry ->
                        entry as JsonObject
                        val seconds = (entry["timestamp"] as? JsonPrimitive)?.long
                        // Example: {"timestamp":5} becomes {"timestampInMillis":5000}; an entry
                        // with no primitive timestamp is kept as it is.
                        if (seconds == null) entry
                        else JsonObject(entry - "timestamp" + ("timestampInMillis" to JsonPrimitive(seconds * 1000)))
                    })))
                })
                store.putString("settings", JsonObject(settings + ("services" to migrated)).toString())
            }
        }
    }
}
