// Stand-in for the consent SDK's class: the TCF 2 part of the settings document.
package com.usercentrics.sdk.v2.settings.data

import kotlinx.serialization.Serializable
import tcfsettings.TcfScope

@Serializable
data class TCF2Settings(
    // Titles of the first and second layer
    val a: String = "",
    val b: String = "",
    // Tab, section and link labels
    val c: String = "",
    val d: String = "",
    val e: String = "",
    val f: String = "",
    val g_2: String = "",
    val h: String = "",
    val i: String = "",
    val j: String = "",
    val k: String = "",
    val l: String = "",
    val m: String = "",
    val n: String = "",
    val o: String = "",
    val p: String = "",
    // Button labels: accept all, deny all, save, manage
    val q: String = "",
    val r: String = "",
    val s: String = "",
    val t: String = "",
    val u: String = "",
    val x: FirstLayerLayout? = null,
    val y: Boolean = false,
    val z: Boolean = false,
    @get:JvmName("getAUpper") val A: Boolean = false,
    @get:JvmName("getBUpper") val B: String = "",
    val C_3: String = "",
    @get:JvmName("getDUpper") val D: String = "",
    // Spec version of the TCF policy, "2.2" or other
    @get:JvmName("getEUpper") val E: String? = null,
    @get:JvmName("getFUpper") val F: String = "",
    @get:JvmName("getIUpper") val I: Boolean = false,
    @get:JvmName("getJUpper") val J: String? = null,
    @get:JvmName("getLUpper") val L: Boolean? = null,
    @get:JvmName("getMUpper") val M: Boolean = false,
    // Selected vendor ids
    @get:JvmName("getPUpper") val P: List<Int> = emptyList(),
    @get:JvmName("getUUpper") val U: Boolean = false,
    val V: Boolean = false,
    // Resurface after 13 months, on changed vendors, on vendors missing from the list
    val W: Boolean = false,
    @get:JvmName("getXUpper") val X: Boolean = false,
    @get:JvmName("getYUpper") val Y: Boolean = false,
    // First-layer description parts
    @get:JvmName("getZUpper") val Z: String? = null,
    val a0: String? = null,
    val b0: String? = null,
    val c0: String? = null,
    // Additional consent mode: enabled, selected ad technology provider ids, resurface on changes
    val f0: Boolean = false,
    val g0: List<Int> = emptyList(),
    val h0: Boolean = true,
    // Selected stacks, scope of the TC string, publisher country, purpose one treatment
    val stackIds: List<Int> = emptyList(),
    val scope: TcfScope = TcfScope.GLOBAL,
    val publisherCountryCode: String = "AA",
    val purposeOneTreatment: Boolean = false
) {
    // The selected vendor ids, under the name the TCF setup reads them by.
    val vendorIds: List<Int>
        get() = P
}
