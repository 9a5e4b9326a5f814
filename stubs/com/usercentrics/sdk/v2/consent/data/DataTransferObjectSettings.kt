// Stand-in for the consent SDK's class: the settings a consent decision was taken under.
package com.usercentrics.sdk.v2.consent.data

data class DataTransferObjectSettings(
    // Settings id, controller id, language, settings version
    val a: String,
    val b: String,
    val c: String,
    val d: String
)
