/*
 * Base for one storage upgrade: a subclass implements migrate against store or legacyStore, both
 * cast from storageHolder anew on every access.
 */
package migration

import app.game.DatabaseSession
import storage.SharedPreferencesStore

/**
 * One step of the stored data, to [version] from the version before it.
 */
abstract class Migration(@JvmField val storageHolder: DatabaseSession, @JvmField val version: Int) {

    val store: SharedPreferencesStore
        get() = storageHolder.first as SharedPreferencesStore

    val legacyStore: SharedPreferencesStore
        get() = storageHolder.second as SharedPreferencesStore

    abstract fun migrate()
}
