/*
 * Wraps one SharedPreferences file. Each write opens an editor and ends with apply, which updates
 * memory at once and writes to disk in the background.
 */
package storage

import android.content.SharedPreferences

// A key-value store over one SharedPreferences file.
class SharedPreferencesStore(@JvmField val prefs: SharedPreferences) {

    fun getString(key: String, defaultValue: String?): String? = prefs.getString(key, defaultValue)

    fun putString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    fun contains(key: String): Boolean = prefs.contains(key)

    fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }

    /**
     * Removes the entry prefix + id of each id.
     */
    fun removeEntries(prefix: String, ids: List<String>) {
        // A single editor collects all removals so they land in one apply. For example, prefix
        // "c_" with ids a and b removes "c_a" and "c_b".
        val editor = prefs.edit()
        for (id in ids) {
            editor.remove(prefix + id)
        }
        editor.apply()
    }
}
