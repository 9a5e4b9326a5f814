// Stand-in for the consent SDK's class: the global vendor list, decoded from the vendor-list JSON.
package com.usercentrics.tcf.core.model.gvl

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The list's gvlSpecificationVersion, tcfPolicyVersion and lastUpdated get no field here.
 */
@Serializable
data class VendorList(
    @SerialName("vendorListVersion") val c: Int? = null,
    @SerialName("vendors") val e: Map<String, Vendor>? = null,
    @SerialName("specialPurposes") val f: Map<String, Purpose>? = null,
    @SerialName("purposes") val g: Map<String, Purpose>? = null,
    @SerialName("specialFeatures") val h: Map<String, Feature>? = null,
    @SerialName("stacks") val i: Map<String, Stack>? = null,
    @SerialName("dataCategories") val j: Map<String, DataCategory>? = null,
    @SerialName("features") val k: Map<String, Feature>? = null
)
