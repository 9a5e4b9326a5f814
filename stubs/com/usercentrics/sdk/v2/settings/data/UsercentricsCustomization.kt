// Stand-in for the consent SDK's class: the look of the banner as the settings document sets it.
package com.usercentrics.sdk.v2.settings.data

import kotlinx.serialization.Serializable

@Serializable
data class UsercentricsCustomization(
    // Logo url
    val a: String? = null,
    // Colours as hex strings: primary, text, secondary text, layer background, secondary layer
    // background, link, tab, overlay; then the overlay's opacity and the base font size in sp
    val b: String = "#0045A5",
    val c: String = "#303030",
    val d: String = "#595959",
    val e: String = "#FFFFFF",
    val f: String = "#F5F5F5",
    val g: String = "#0045A5",
    val h: String = "#0045A5",
    val i: String = "#333333",
    val j: Double = 0.4,
    val k: Float = 14f
)
