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
    val A: Boolean = false,
    val B: String = "",
    val C_3: String = "",
    val D: String = "",
    // Spec version of the TCF policy, "2.2" or other
    val E: String? = null,
    val F: String = "",
    val I: Boolean = false,
    val J: String? = null,
    val L: Boolean? = null,
    val M: Boolean = false,
    // Selected vendor ids
    val P: List<Int> = emptyList(),
    val U: Boolean = false,
    val V: Boolean = false,
    // Resurface after 13 months, on changed vendors, on vendors missing from the list
    val W: Boolean = false,
    val X: Boolean = false,
    val Y: Boolean = false,
    // First-layer description parts
    val Z: String? = null,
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
)
