// Stand-in for the consent SDK's class: a data category of the vendor list.
package com.usercentrics.tcf.core.model.gvl

import kotlinx.serialization.Serializable

@Serializable
data class DataCategory(
    val id: Int,
    val name: String = "",
    val description: String = ""
)
