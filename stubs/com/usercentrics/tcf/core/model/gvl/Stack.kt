// Stand-in for the consent SDK's class: a stack of the vendor list.
package com.usercentrics.tcf.core.model.gvl

import kotlinx.serialization.Serializable

@Serializable
data class Stack(
    val id: Int,
    val name: String = "",
    val description: String = "",
    val purposes: List<Int> = emptyList(),
    val specialFeatures: List<Int> = emptyList()
)
