// Stand-in for the consent SDK's class: one service's status as the consent API takes it.
package com.usercentrics.sdk.v2.consent.data

import kotlinx.serialization.Serializable

@Serializable
data class ConsentStatusDto(
    val templateId: String,
    val version: String,
    val status: Boolean
)
