package seltenia

import com.usercentrics.sdk.v2.settings.data.CCPASettings
import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory
import uimodel.UiSettings

/**
 * The loaded settings as the SDK works with them: categories and services with their consents,
 * the TCF layer settings (tcfUi, only with TCF) and for GDPR and CCPA the bundle
 * (customization, storage, labels).
 */
data class ConsentSettings(
    val categories: List<UsercentricsCategory>,
    val services: List<ServiceConsent>,
    val gdpr: Any?,
    val ccpa: CCPASettings?,
    val controllerId: String,
    val interactionInAllLayers: Boolean,
    val isTcfEnabled: Boolean,
    val updateChannels: List<Int>,
    val tcfUi: UiSettings?,
    val uiBundle: Triple<*, *, *>?,
    val version: String,
    val usFramework: String?
) {
    // The CCPA settings, as the SDK's facade reads them.
    val audiencesPrivacyRights: CCPASettings?
        get() = ccpa

    // The GDPR and CCPA first-layer options, as the consent flow reads them.
    val firstLayerRecord: FirstLayerRecord?
        get() = gdpr as FirstLayerRecord?

    val ccpaFirstLayerRecord: CCPASettings?
        get() = audiencesPrivacyRights

    // The id the consent setup records decisions under.
    val settingsId: String
        get() = controllerId
}

