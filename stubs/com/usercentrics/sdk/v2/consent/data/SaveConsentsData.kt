// Stand-in for the consent SDK's class: what one consent save sends.
package com.usercentrics.sdk.v2.consent.data

data class SaveConsentsData(
    // The decisions, the consent string with its vendors, the additional consent string
    val a: DataTransferObject,
    val b: ConsentStringObject?,
    val c: String?
)
