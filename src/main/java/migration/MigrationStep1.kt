/*
 * Runs at whatever version it is given and copies values under their old names; renaming them is
 * left to MigrationStep kind 0.
 */
package migration

import app.game.DatabaseSession

/**
 * Moves every legacy entry from the default preferences into the SDK's own store.
 */
class MigrationStep1(storageHolder: DatabaseSession, version: Int) : Migration(storageHolder, version) {

    override fun migrate() {
        for (key in MigrationKey.values()) {
            val value = legacyStore.getString(key.storageKey, null) ?: continue
            store.putString(key.storageKey, value)
            legacyStore.remove(key.storageKey)
        }
    }
}
