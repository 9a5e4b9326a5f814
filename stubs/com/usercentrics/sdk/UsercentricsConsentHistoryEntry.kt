// Stand-in for the consent SDK's class: one entry of a service's consent history.
package com.usercentrics.sdk

import model.ConsentType

data class UsercentricsConsentHistoryEntry(
    // Status, type, timestamp in ms
    val a: Boolean,
    val b: ConsentType,
    val c: Long
)
