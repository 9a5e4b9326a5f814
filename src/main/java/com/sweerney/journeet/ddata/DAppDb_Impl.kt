/*
 * Supplies DAppDb's Room internals: an open helper that creates and checks the key-value schema,
 * an invalidation tracker for its one table, table clearing, and one shared DatabaseSession. Room
 * calls createOpenHelper and createInvalidationTracker while it builds the database. The
 * delegate's hooks then run as SQLite creates, opens or destructively migrates the file.
 */
package com.sweerney.journeet.ddata

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.activity.ConsentHandler
import app.game.DatabaseSession

/**
 * What Room's annotation processor would generate for DAppDb, written by hand. Room.databaseBuilder
 * finds it by name.
 */
class DAppDb_Impl : DAppDb() {
    @Volatile
    private var dao: DatabaseSession? = null

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // Delegate version 1 must match the @Database version. RoomOpenHelper accepts a file whose
        // stored identity hash equals either of the two hashes passed after the delegate.
        val callback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(1) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `table_name` (`key` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`key`))")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_table_name_key` ON `table_name` (`key`)")
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$IDENTITY_HASH')")
            }

            override fun dropAllTables(db: SupportSQLiteDatabase) {
                db.execSQL("DROP TABLE IF EXISTS `table_name`")
                // Only the data table is dropped, and then every registered callback hears of the
                // destructive migration.
                mCallbacks?.forEach { it.onDestructiveMigration(db) }
            }

            override fun onCreate(db: SupportSQLiteDatabase) {
                mCallbacks?.forEach { it.onCreate(db) }
            }

            override fun onOpen(db: SupportSQLiteDatabase) {
                // The database is recorded and the tracker set up before the registered callbacks
                // run, so those callbacks see an open, tracked database.
                mDatabase = db
                internalInitInvalidationTracker(db)
                mCallbacks?.forEach { it.onOpen(db) }
            }

            override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
                return ConsentHandler.validateTable(db)
            }
        }, IDENTITY_HASH, LEGACY_HASH)
        return config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(callback).build()
        )
    }

    override fun createInvalidationTracker(): InvalidationTracker {
        // There are no shadow or view tables, so only writes to table_name invalidate observers.
        return InvalidationTracker(this, HashMap(0), HashMap(0), "table_name")
    }

    override fun clearAllTables() {
        // Throws on the main thread unless main-thread queries were allowed when the database was
        // built.
        assertNotMainThread()
        val db = openHelper.writableDatabase
        try {
            beginTransaction()
            db.execSQL("DELETE FROM `table_name`")
            setTransactionSuccessful()
        } finally {
            endTransaction()
            // Runs in finally, so it also runs when the delete fails; the FULL checkpoint writes
            // the WAL back into the main file.
            db.query("PRAGMA wal_checkpoint(FULL)").close()
            // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer
            // transaction is still open.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM")
            }
        }
    }

    override fun keyValueDao(): DatabaseSession {
        // Double-checked locking on the volatile field: the fast path takes no lock, and the
        // second check inside the lock ensures only one DatabaseSession is created.
        return dao ?: synchronized(this) {
            dao ?: DatabaseSession(this).also { dao = it }
        }
    }

    companion object {
        private const val IDENTITY_HASH = "5d5a1d2c3e0b9f8a7c6e4d3b2a190817"
        private const val LEGACY_HASH = "0d8b6ad1b3c0e6b0a6b2e8d9f1c4a7e3"
    }
}
