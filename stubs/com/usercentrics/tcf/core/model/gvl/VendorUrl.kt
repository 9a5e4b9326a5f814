// Stand-in for the consent SDK's class: a vendor's urls in one language.
package com.usercentrics.tcf.core.model.gvl

import kotlinx.serialization.Serializable

/**
 * Read from keys a, b and c, not the vendor list's langId, privacy and legIntClaim.
 */
@Serializable
data class VendorUrl(
    // Language, privacy policy url, legitimate-interest claim url
    val a: String = "",
    val b: String? = null,
    val c: String? = null
)
