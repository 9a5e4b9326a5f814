// Stand-in for the consent SDK's class: one service's status in a consent decision.
package com.usercentrics.sdk.v2.consent.data

data class DataTransferObjectService(
    // Template id, status, version
    val a: String,
    val c: Boolean,
    val d: String
)
