/*
 * Parses the stored "settings" JSON, rebuilds services as an array and writes the whole object
 * back, keeping every other top-level field.
 */
package migration

import app.game.DatabaseSession
import json.JsonParser
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonPrimitive

/**
 * Version 3: the stored settings kept their services as a map from template id to status; they
 * become the list of services, each with an empty history.
 */
class MigrationStepJson(storageHolder: DatabaseSession, @JvmField val jsonParser: JsonParser) : Migration(storageHolder, 3) {

    override fun migrate() {
        val json = store.getString("settings", null) ?: return
        val settings = jsonParser.parse(json) as JsonObject
        // If services is already an array or is missing, the step leaves settings unchanged, so
        // running it on converted data does nothing.
        val services = settings["services"] as? JsonObject ?: return
        // Example: {"abc":true} becomes [{"id":"abc","status":true,"history":[]}].
        val list = JsonArray(services.map { (id, status) ->
            JsonObject(mapOf(
                "id" to kotlinx.serialization.json.JsonPrimitive(id),
                "status" to kotlinx.serialization.json.JsonPrimitive(status.jsonPrimitive.boolean),
                "history" to JsonArray(emptyList()),
            ))
        })
        store.putString("settings", JsonObject(settings + ("services" to list)).toString())
    }
}
