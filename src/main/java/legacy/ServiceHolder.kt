package legacy

import seltenia.ConsentSettings

/** The mapped settings in use, with the services and their consents. */
class ServiceHolder {
    lateinit var settings: ConsentSettings

    fun get(): ConsentSettings = settings

    val legacySettings: ConsentSettings
        get() = settings

    fun hasTCF(): Boolean = settings.isTcfEnabled

    fun isAdditionalConsentModeEnabled(): Boolean = settings.tcfUi?.additionalConsentModeEnabled == true
}
