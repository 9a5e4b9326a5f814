// Stand-in for the consent SDK's class: the user's decision for one service.
package com.usercentrics.sdk

data class UserDecision(
    // Template id and consent
    val a: String,
    val b: Boolean
)
