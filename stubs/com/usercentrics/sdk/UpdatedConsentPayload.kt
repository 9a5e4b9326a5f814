// Stand-in for the consent SDK's class: what consent-update listeners receive.
package com.usercentrics.sdk

data class UpdatedConsentPayload(
    // Consents, controller id, TCF type, CCPA string, action
    val a: List<UsercentricsServiceConsent>,
    val b: String,
    val c: String,
    val d: String,
    val e: String
)
