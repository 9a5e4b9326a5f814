// Stand-in for the consent SDK's class: a TCF stack, grouping purposes and special features.
package com.usercentrics.sdk.services.tcf.interfaces

data class TCFStack(
    // Description, id, name, purpose ids, special feature ids
    val a: String,
    val b: Int,
    val c: String,
    val d: List<Int>,
    val e: List<Int>
)
