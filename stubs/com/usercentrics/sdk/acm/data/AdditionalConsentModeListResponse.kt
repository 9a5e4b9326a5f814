// Stand-in for the consent SDK's class: the list of ad technology providers, by id, as the service sends it.
package com.usercentrics.sdk.acm.data

import kotlinx.serialization.Serializable

@Serializable
data class AdditionalConsentModeListResponse(
    // Provider id to [name, privacy policy url]
    val a: Map<String, List<String>>
)
