// Stand-in for the consent SDK's class: a service template of the settings document.
package com.usercentrics.sdk.v2.settings.data

import kotlinx.serialization.Serializable

@Serializable
data class ServiceConsentTemplate(
    // Template id
    val a: String = "",
    // Default consent, category slug, sub-services
    val b: Boolean? = null,
    val e: String? = null,
    val h: List<ServiceConsentTemplate> = emptyList()
)
