/*
 * Declares the Room database with one key-value entity at schema version 1; its companion holds a
 * shared instance and a lock for creating it.
 */
package com.sweerney.journeet.ddata

import androidx.room.Database
import androidx.room.RoomDatabase
import app.game.DatabaseSession

@Database(entities = [DbEntity::class], version = 1)
abstract class DAppDb : RoomDatabase() {
    abstract fun keyValueDao(): DatabaseSession

    companion object {
        @Volatile
        @JvmField
        var instance: DAppDb? = null

        @JvmField
        val lock = Any()
    }
}
