package app.tasks

import app.game.KeyValueStore
import com.sweerney.journeet.ddata.DbEntity
import ui.ConsentSectionView

/**
 * Work handed to an executor; [kind] picks it. Kind 4 writes value under key, as text, replacing
 * any earlier value. Kind 16 greys out a consent section's text that CCPA disables.
 */
class DispatchRunnable(val key: String, val kind: Int, val value: Any) : Runnable {
    constructor(kind: Int, value: Any) : this("", kind, value)

    override fun run() {
        when (kind) {
            4 -> KeyValueStore.requireDao().insert(DbEntity(key, value.toString()))
            16 -> (value as ConsentSectionView).message.isEnabled = false
        }
    }
}
