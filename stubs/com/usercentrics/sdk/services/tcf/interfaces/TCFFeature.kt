// Stand-in for the consent SDK's class: a TCF feature.
package com.usercentrics.sdk.services.tcf.interfaces

data class TCFFeature(
    // Description, illustrations, id, name
    val a: String,
    val b: List<String>,
    val c: Int,
    val d: String
)
