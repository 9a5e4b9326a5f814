// Stand-in for the consent SDK's class: a TCF special feature with the user's choice.
package com.usercentrics.sdk.services.tcf.interfaces

data class TCFSpecialFeature(
    // Description, illustrations, id, name
    val a: String,
    val b: List<String>,
    val c: Int,
    val d: String,
    // Consent, and whether it may rest on legitimate interest
    val e: Boolean?,
    val f: Boolean
)
