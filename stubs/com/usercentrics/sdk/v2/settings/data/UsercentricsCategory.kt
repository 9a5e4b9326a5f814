// Stand-in for the consent SDK's class: a service category of the settings document.
package com.usercentrics.sdk.v2.settings.data

import kotlinx.serialization.Serializable

@Serializable
data class UsercentricsCategory(
    // Slug, label, whether its services are essential
    val a: String = "",
    val b: String = "",
    val d: Boolean = false
) {
    val label: String
        get() = b

    val isEssential: Boolean
        get() = d
}
