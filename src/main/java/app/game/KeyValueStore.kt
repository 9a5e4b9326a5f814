/*
 * Gives process-wide key/value access over a Room database. init builds or reuses the DAppDb
 * singleton and takes its keyValueDao; reads go through requireDao and parse stored strings as
 * Int. Writes are queued on a single-thread executor, so they run one at a time in submission
 * order. init must run before any get or observe.
 */
package app.game

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import androidx.room.Room
import app.tasks.DispatchRunnable
import com.sweerney.journeet.ddata.DAppDb
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object KeyValueStore {
    private lateinit var dao: DatabaseSession
    private val writeExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    fun init(application: android.app.Application) {
        // Builds the database singleton once, guarded by the database's lock
        val database = DAppDb.instance ?: synchronized(DAppDb.lock) {
            DAppDb.instance ?: run {
                require("app_database.db".isNotBlank()) {
                    "Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder"
                }
                val builder = Room.databaseBuilder(application, DAppDb::class.java, "app_database.db")
                // No migrations: a schema change rebuilds the database, upgrade or downgrade.
                builder.fallbackToDestructiveMigration()
                // getInt reads synchronously on whichever thread calls it, which includes the main
                // thread.
                builder.allowMainThreadQueries()
                builder.build().also { DAppDb.instance = it }
            }
        }
        dao = database.keyValueDao()
    }

    fun requireDao(): DatabaseSession {
        if (!::dao.isInitialized) {
            throw IllegalStateException("Store is not initialized. Please call Store.init(application) before using it.")
        }
        return dao
    }

    // Sync Getter
    fun getInt(key: String): Int {
        // Missing keys and non-numeric values both read as 0; for example "12" gives 12 and "abc"
        // gives 0.
        return requireDao().getKeyByValueBlocking(key)?.toIntOrNull() ?: 0
    }

    // Async Setter
    fun putAsync(value: Any, key: String) {
        // The argument order is value, then key, and this method does not check that init ran.
        writeExecutor.execute(DispatchRunnable(key, 4, value))
    }

    // Realtime Observer
    fun observeInt(key: String): LiveData<Int> {
        // Uses the same 0 fallback as getInt, applied to each emitted value.
        return requireDao().observeValue(key).map { stringValue ->
            stringValue?.toIntOrNull() ?: 0
        }
    }
}
