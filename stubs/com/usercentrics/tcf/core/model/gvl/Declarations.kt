// Stand-in for the consent SDK's class: the translated declarations of the vendor list for one language.
package com.usercentrics.tcf.core.model.gvl

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Declarations(
    @SerialName("purposes") val a: Map<String, Purpose>? = null,
    @SerialName("specialPurposes") val b: Map<String, Purpose>? = null,
    @SerialName("features") val c: Map<String, Feature>? = null,
    @SerialName("specialFeatures") val d: Map<String, Feature>? = null,
    @SerialName("stacks") val e: Map<String, Stack>? = null,
    @SerialName("dataCategories") val f: Map<String, DataCategory>? = null
)
