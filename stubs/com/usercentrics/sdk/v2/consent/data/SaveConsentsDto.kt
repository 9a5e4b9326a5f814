// Stand-in for the consent SDK's class: the body of a save request to the consent API.
package com.usercentrics.sdk.v2.consent.data

import kotlinx.serialization.Serializable

@Serializable
data class SaveConsentsDto(
    val action: String,
    val sdkVersion: String,
    val controllerId: String,
    val language: String,
    val settingsId: String,
    val settingsVersion: String,
    val consentString: String,
    val consentMeta: String,
    val consents: List<ConsentStatusDto>,
    val platform: String,
    val appVersion: String,
    val z: String,
    val y: String,
    val acString: String
)
