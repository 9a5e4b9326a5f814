// Stand-in for the consent SDK's class: the TCF state kept in device storage.
package com.usercentrics.sdk.services.deviceStorage.models

import kotlinx.serialization.Serializable

@Serializable
data class StorageTCF(
    // TC string, stored vendors by id, additional consent string
    val a: String = "",
    val b: Map<Int, StorageVendor> = emptyMap(),
    val c: String? = null
) {
    // The names the TCF setup reads these under.
    val tcString: String
        get() = a

    val acString: String?
        get() = c
}
