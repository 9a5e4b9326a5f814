// Stand-in for the consent SDK's class: a TCF purpose with the user's choices.
package com.usercentrics.sdk.services.tcf.interfaces

data class TCFPurpose(
    // Description, illustrations, id, name
    val a: String,
    val b: List<String>,
    val c: Int,
    val d: String,
    // Consent, legitimate interest allowed, recommended, hidden, retention days
    val e: Boolean?,
    val f: Boolean,
    val h: Boolean,
    val i: Boolean,
    val k: Int?,
    // Legitimate-interest consent
    val g: Boolean? = null
)
