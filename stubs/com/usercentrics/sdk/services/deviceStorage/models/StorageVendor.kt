// Stand-in for the consent SDK's class: what is stored of one vendor's declared legal bases.
package com.usercentrics.sdk.services.deviceStorage.models

import kotlinx.serialization.Serializable

@Serializable
data class StorageVendor(
    // Legitimate-interest purpose ids, consent purpose ids, special purpose ids
    val a: List<Int> = emptyList(),
    val b: List<Int> = emptyList(),
    val c: List<Int> = emptyList()
)
