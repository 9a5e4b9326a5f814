// Stand-in for the consent SDK's class: the settings a rule set picked for the user's location.
package com.usercentrics.sdk

data class GeolocationRuleset(
    // Settings id in force, and whether the banner is required there
    val a: String,
    val b: Boolean
)
