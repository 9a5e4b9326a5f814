// Stand-in for the consent SDK's class: the general labels of the settings document.
package com.usercentrics.sdk.v2.settings.data

import kotlinx.serialization.Serializable

@Serializable
data class UsercentricsLabels(
    val l: String = "",
    val C_3: String = "",
    @get:JvmName("getDUpper") val D: String = "",
    val F: String = "",
    @get:JvmName("getGUpper") val G: String = "",
    val H: String = "",
    val I: String = "",
    val J: String = "",
    val K: String = "",
    @get:JvmName("getLUpper") val L: String = "",
    val M: String = "",
    val N: String = "",
    val O: String = "",
    val P: String = "",
    val Q: String = "",
    val R: String = "",
    val S: String = "",
    val T: String = "",
    val U: String = "",
    val V: String = "",
    val W: String = "",
    val X: String = "",
    val Y: String = "",
    val Z: String = "",
    val a0: String = "",
    val b0: String = "",
    val c0: String = "",
    val d0: String = "",
    val e0: String = "",
    val f0: String = "",
    val g0: String = "",
    val h0: String = "",
    val l0: String = "",
    val I0: String = "",
    val J0: String = "",
    // GDPR layers: first-layer title and description, more and save buttons, second-layer title
    // and description
    val a: String = "",
    val b: String = "",
    val c: String = "",
    val d: String = "",
    val e: String = "",
    val g: String = "",
    // Accept all and deny all buttons
    val k0: String = "",
    val m0: String = ""
)
