// Stand-in for the consent SDK's class: the layout of the first layer, in the order the banner maps it.
package com.usercentrics.sdk.v2.settings.data

import kotlinx.serialization.Serializable

@Serializable
enum class FirstLayerLayout { SHEET, FULL, POPUP_BOTTOM, POPUP_CENTER }
