// Stand-in for the consent SDK's class: the second-layer options of the settings document.
package com.usercentrics.sdk.v2.settings.data

import kotlinx.serialization.Serializable

@Serializable
data class SecondLayer(
    // Titles of the categories tab and the services tab
    val a: String = "",
    val b: String = ""
)
