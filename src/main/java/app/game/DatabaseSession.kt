/*
 * Bundles unrelated roles, chosen by the constructor used: a Room DAO over key/value rows, a
 * dialog holder, an activity holder and a plain pair. Writes go through insert, which reuses one
 * lazily compiled statement inside a transaction. Reads build a fresh one-argument SELECT through
 * valueQuery and map the cursor with readValue, either once and blocking or as LiveData that Room
 * re-runs when table_name changes. Members of the other kinds stay null, so a database call on a
 * non-DAO instance fails at database!!.
 */
package app.game

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.database.Cursor
import android.graphics.drawable.Drawable
import android.view.View
import androidx.lifecycle.LiveData
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import alert.DialogParams
import com.sweerney.journeet.ddata.DbEntity
import ui.dialog.DialogBuilder
import app.consent.DeferredFactory

/**
 * The constructor sets kind: 0 is the DAO of DAppDb's `table_name` (key/value text rows), 1 an
 * alert dialog built from its arguments and kept in [dialog], 2 an activity kept in [content]. Each
 * member works only for its own kind.
 */
class DatabaseSession {
    @JvmField var kind: Int = 0
    @JvmField var database: RoomDatabase? = null
    // The INSERT OR REPLACE statement, compiled on the first write.
    private val insertStatement = lazy(DeferredFactory(8, this))
    /**
     * Set only by the dialog constructor; reading it on any other kind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dialog: Dialog
    /**
     * fetchUserCheck casts this to Context to read the server address, so it needs a kind-2
     * instance.
     */
    @JvmField var content: Any? = null
    // What ClickHandler cases 0 and 6 run: case 0 dismisses payload (a Dialog) and then invokes
    // callback, case 6 invokes payload.
    @JvmField var payload: Any? = null
    @JvmField var callback: Any? = null
    // Kind 3 is a pair of any two values.
    @JvmField var first: Any? = null
    @JvmField var second: Any? = null

    constructor(database: RoomDatabase) {
        kind = 0
        this.database = database
    }

    constructor(
        context: Context,
        onPositive: Function0<Any>?,
        title: String?,
        message: String?,
        icon: Drawable?,
        positiveText: String?,
        negativeText: String?,
        onNegative: Function0<Any>?,
        view: View?,
        customTitleView: View?,
        onDismiss: Function0<Any>?
    ) {
        kind = 1
        val builder = DialogBuilder(context)
        val params = builder.holder as DialogParams
        params.title = title
        params.message = message
        params.icon = icon
        params.positiveButtonText = positiveText
        // Both button listeners are set even when their callback is null; they ignore the dialog
        // and button arguments and call the callback only if there is one.
        params.positiveButtonListener = DialogInterface.OnClickListener { _, _ -> onPositive?.invoke() }
        params.negativeButtonText = negativeText
        params.negativeButtonListener = DialogInterface.OnClickListener { _, _ -> onNegative?.invoke() }
        params.view = view
        params.customTitleView = customTitleView
        if (onDismiss != null) {
            params.onDismissListener = DialogInterface.OnDismissListener { onDismiss.invoke() }
        }
        dialog = builder.create()
    }

    constructor(first: Any?, second: Any?) {
        kind = 3
        this.first = first
        this.second = second
    }

    constructor(activity: Activity) {
        kind = 2
        content = activity
    }

    fun insert(entity: DbEntity) {
        val db = database!!
        val statement = insertStatement.value as SupportSQLiteStatement
        // If binding or executing throws, setTransactionSuccessful is skipped and endTransaction
        // in finally rolls the transaction back, so no partial write stays.
        db.beginTransaction()
        try {
            statement.bindString(1, entity.key)
            statement.bindString(2, entity.value)
            statement.executeInsert()
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    // The stored value of key, or null when there is no such row.
    fun getKeyByValueBlocking(key: String): String? {
        val db = database!!
        // Room's guard against running this blocking read inside a suspending transaction.
        db.assertNotSuspendingTransaction()
        val statement = valueQuery(key)
        try {
            // Runs with no cursor copy and no cancellation signal; use closes the cursor even when
            // readValue throws.
            return query(db, statement, false, null).use(::readValue)
        } finally {
            // Release hands the query back to Room's shared pool, so it must not be touched
            // afterwards.
            statement.release()
        }
    }

    fun observeValue(key: String): LiveData<String?> {
        val statement = valueQuery(key)
        // The query is acquired once above and run again on every recompute, so the key stays
        // fixed for the LiveData's life.
        return database!!.invalidationTracker.createLiveData(arrayOf("table_name"), false) {
            query(database!!, statement, false, null).use(::readValue)
        }
    }

    fun observeByKey(key: String): LiveData<String?> {
        return observeValue(key)
    }

    private fun valueQuery(key: String): RoomSQLiteQuery {
        val query = RoomSQLiteQuery.acquire("SELECT value FROM table_name WHERE `key` = ?", 1)
        query.bindString(1, key)
        return query
    }

    private fun readValue(cursor: Cursor): String? {
        // Only the first row is read; a missing row and a NULL value both give null, so callers
        // cannot tell them apart.
        return if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getString(0) else null
    }
}
