// Stand-in for the consent SDK's class: a purpose (or special purpose) of the vendor list.
package com.usercentrics.tcf.core.model.gvl

import kotlinx.serialization.Serializable

@Serializable
data class Purpose(
    val id: Int,
    val name: String = "",
    val description: String = "",
    val illustrations: List<String> = emptyList()
)
