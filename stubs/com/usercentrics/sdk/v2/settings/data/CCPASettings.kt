// Stand-in for the consent SDK's class: the CCPA part of the settings document.
package com.usercentrics.sdk.v2.settings.data

import kotlinx.serialization.Serializable
import settings.CcpaRegion

@Serializable
data class CCPASettings(
    val a: String = "",
    // Ok and manage labels, title
    val b: String = "",
    val c: String = "",
    // Second-layer title and description
    val d: String = "",
    val e: String = "",
    val f: String = "",
    val g_2: FirstLayerLayout? = null,
    // Whether CCPA is configured, where it applies, show on first visit, reshow after days
    val h: Boolean = false,
    val i: CcpaRegion? = null,
    val j: Boolean = false,
    val k: Int? = null,
    // Hides the powered-by label
    val m: Boolean = false,
    // Second-layer description; short description shown when o is true
    val n: String? = null,
    val o: Boolean = false,
    val p: String? = null,
    // Hides the language selector
    val q: Boolean = false
)
