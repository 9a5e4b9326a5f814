// Stand-in for the consent SDK's class: what the banner reports when it closes.
package com.usercentrics.sdk.ui

import com.usercentrics.sdk.UsercentricsServiceConsent
import interaction.UserInteraction

data class PredefinedUIResponse(
    // How the user left the banner, the consents, the controller id
    val a: UserInteraction,
    val b: List<UsercentricsServiceConsent>,
    val c: String
)
