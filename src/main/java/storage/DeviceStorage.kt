/*
 * A contract for reading the stored settings and for running migration between two version
 * numbers.
 */
package storage

interface DeviceStorage {
    val storedSettings: StorageSettings

    fun migrate(fromVersion: Int, toVersion: Int)
}
