// Stand-in for the consent SDK's class: a TCF special purpose.
package com.usercentrics.sdk.services.tcf.interfaces

data class TCFSpecialPurpose(
    // Description, illustrations, id, name
    val a: String,
    val b: List<String>,
    val c: Int,
    val d: String
)
