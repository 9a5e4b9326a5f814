package com.sweerney.journeet.ddata

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** One stored setting or counter; values are kept as text. */
@Entity(tableName = "table_name", indices = [Index("key")])
class DbEntity(
    @PrimaryKey @JvmField val key: String,
    @JvmField val value: String
)
