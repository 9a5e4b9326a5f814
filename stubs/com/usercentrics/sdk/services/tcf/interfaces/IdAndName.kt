// Stand-in for the consent SDK's class: an id with its display name.
package com.usercentrics.sdk.services.tcf.interfaces

data class IdAndName(
    val a: Int,
    val b: String
)
