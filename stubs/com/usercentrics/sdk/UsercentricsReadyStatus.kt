// Stand-in for the consent SDK's class: what the app learns once the SDK is ready.
package com.usercentrics.sdk

import com.usercentrics.sdk.v2.location.data.UsercentricsLocation

data class UsercentricsReadyStatus(
    // Whether the banner should be shown, the consents, the rule set in force, the user's location
    val a: Boolean,
    val b: List<UsercentricsServiceConsent>,
    val c: GeolocationRuleset?,
    val d: UsercentricsLocation
)
