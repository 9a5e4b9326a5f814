// Stand-in for the consent SDK's class: a TCF vendor with the user's choices.
package com.usercentrics.sdk.services.tcf.interfaces

import com.usercentrics.tcf.core.model.gvl.VendorUrl

data class TCFVendor(
    // Consent and legitimate-interest consent
    val a: Boolean?,
    val e: Boolean?,
    // Data categories, features, purposes, legitimate-interest purposes, stacks, special
    // features, special purposes
    val b: List<IdAndName>,
    val f: List<IdAndName>,
    val i: List<IdAndName>,
    val j: List<IdAndName>,
    val k: List<IdAndName>,
    val l: List<IdAndName>,
    val v: List<IdAndName>,
    // Id and name
    val d: Int,
    val g: String,
    // Recommended, hidden
    val m: Boolean,
    val n: Boolean,
    // Cookie max age in seconds, non-cookie access, storage disclosure url, uses cookies,
    // cookie refresh
    val o: Double?,
    val p: Boolean?,
    val q: String?,
    val r: Boolean,
    val s: Boolean?,
    // Whether legitimate interest is shown for the vendor
    val t: Boolean?,
    // Retention: standard days, and days per purpose and special purpose
    val u: DataRetention?,
    // Privacy policy and legitimate-interest claim urls per language
    val c: List<VendorUrl> = emptyList()
)
