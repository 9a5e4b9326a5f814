// Stand-in for the consent SDK's class: a Google ad technology provider of the additional consent mode.
package com.usercentrics.sdk

data class AdTechProvider(
    // Id, name, privacy policy url, consent
    val a: Int,
    val b: String,
    val c: String,
    val d: Boolean
)
