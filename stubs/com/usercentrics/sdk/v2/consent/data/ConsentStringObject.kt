// Stand-in for the consent SDK's class: a consent string with the vendors stored for it.
package com.usercentrics.sdk.v2.consent.data

import com.usercentrics.sdk.services.deviceStorage.models.StorageVendor

data class ConsentStringObject(
    val a: String,
    val b: Map<Int, StorageVendor>
)
