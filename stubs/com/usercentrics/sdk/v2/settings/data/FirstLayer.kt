// Stand-in for the consent SDK's class: the first-layer options of the settings document.
package com.usercentrics.sdk.v2.settings.data

import config.LayoutPosition
import kotlinx.serialization.Serializable
import settingsmodel.LogoPosition

@Serializable
data class FirstLayer(
    val b: LayoutPosition? = null,
    val d: LogoPosition? = null
)
