package ccpa

import app.consent.ui.ViewUtils
import com.usercentrics.ccpa.CCPAData
import storage.DeviceStorage
import storage.DeviceStorageImpl

/** The CCPA choice, kept as the IAB US privacy string (version, notice, opt-out, LSPA letters). */
class CcpaDataSource(@JvmField val storage: DeviceStorage) {

    /** The stored choice; a missing or unreadable string gives version 1 with nothing known. */
    fun currentData(): CCPAData {
        val value = (storage as DeviceStorageImpl).iabStorage.getString("IABUSPrivacy_String", null) ?: ""
        fun flag(index: Int): Boolean? = value.getOrNull(index)?.let { ViewUtils.parseBooleanChar(it) }
        val version = value.getOrNull(0)?.digitToIntOrNull() ?: 1
        return CCPAData(version, flag(1), flag(2), flag(3))
    }

    // The stored LSPA flag, and this source as the store the facade saves to.
    val storedValue: Boolean?
        get() = currentData().d

    val ccpaStorage: CcpaDataSource
        get() = this

    fun save(data: CCPAData) = setCcpaData(data)

    fun getIsOptedOut(): CCPAData = currentData()

    fun setCcpaData(data: CCPAData) {
        (storage as DeviceStorageImpl).iabStorage.putString("IABUSPrivacy_String", data.a())
    }
}
