/*
 * Holds the translation dependency and the last loaded settings with their service details.
 */
package service

import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import legal.LegalBasisHolder
import settingsservice.ServiceDetails

/**
 * The settings service's state: the documents of the last load, null before the first one.
 */
class ServiceData(@JvmField val translationService: LegalBasisHolder) {
    @Volatile @JvmField var settingsState: SettingsState? = null
}

class SettingsState(
    @JvmField val settings: UsercentricsSettings,
    @JvmField val services: List<ServiceDetails>,
)
