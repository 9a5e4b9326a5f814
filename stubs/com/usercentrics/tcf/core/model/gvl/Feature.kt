// Stand-in for the consent SDK's class: a feature (or special feature) of the vendor list.
package com.usercentrics.tcf.core.model.gvl

import kotlinx.serialization.Serializable

@Serializable
data class Feature(
    val id: Int,
    val name: String = "",
    val description: String = "",
    val illustrations: List<String> = emptyList()
)
