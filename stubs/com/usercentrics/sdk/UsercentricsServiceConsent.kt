// Stand-in for the consent SDK's class: one service's consent as handed to the app.
package com.usercentrics.sdk

import model.ConsentType

data class UsercentricsServiceConsent(
    // Template id, status, history, type of the first history entry, data processor, version,
    // essential
    val a: String,
    val b: Boolean,
    val c: List<UsercentricsConsentHistoryEntry>,
    val d: ConsentType?,
    val e: String,
    val f: String,
    val g: Boolean
)
