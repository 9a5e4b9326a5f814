package app.tasks

import app.game.KeyValueStore
import com.sweerney.journeet.ddata.DbEntity

/**
 * Work handed to an executor; [kind] picks it. Kind 4 writes value under key, as text, replacing
 * any earlier value.
 */
class DispatchRunnable(val key: String, val kind: Int, val value: Any) : Runnable {
    override fun run() {
        when (kind) {
            4 -> KeyValueStore.requireDao().insert(DbEntity(key, value.toString()))
        }
    }
}
