// Stand-in for the consent SDK's class: a vendor of the vendor list.
package com.usercentrics.tcf.core.model.gvl

import kotlinx.serialization.Serializable

/**
 * Vendor-list entries also carry urls, deletedDate and overflow, which this stub has no fields
 * for.
 */
@Serializable
data class Vendor(
    val id: Int,
    val name: String = "",
    val purposes: List<Int> = emptyList(),
    val legIntPurposes: List<Int> = emptyList(),
    val flexiblePurposes: List<Int> = emptyList(),
    val specialPurposes: List<Int> = emptyList(),
    val features: List<Int> = emptyList(),
    val specialFeatures: List<Int> = emptyList(),
    val dataDeclaration: List<Int> = emptyList(),
    val cookieMaxAgeSeconds: Double? = null,
    val usesCookies: Boolean = false,
    val cookieRefresh: Boolean? = null,
    val usesNonCookieAccess: Boolean? = null,
    val deviceStorageDisclosureUrl: String? = null,
    val dataRetention: VendorRetention? = null
)

@Serializable
data class VendorRetention(
    val stdRetention: Int? = null,
    val purposes: Map<Int, Int> = emptyMap(),
    val specialPurposes: Map<Int, Int> = emptyMap()
)
