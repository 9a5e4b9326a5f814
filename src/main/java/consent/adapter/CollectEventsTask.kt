/*
 * Coroutine body that reads the stored TC string from the device storage's IAB preferences. A
 * missing entry gives the empty string.
 */
package consent.adapter

import storage.DeviceStorageImpl

/**
 * Under TCF, the consents are notified with the TC string that they were saved under.
 */
class CollectEventsTask(@JvmField val facade: ConsentFacade, @JvmField val completion: Any?) : Function2<Any?, Any?, Any?> {

    override fun invoke(scope: Any?, completion: Any?): Any? =
        (facade.application.settingsProvider.value as DeviceStorageImpl).iabStorage.getString("IABTCF_TCString", null) ?: ""
}
