package settingsservice

import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings

/**
 * The settings document and the details of the services it names.
 */
class SettingsHolder(@JvmField val settings: UsercentricsSettings, @JvmField val services: List<ServiceDetails>)
