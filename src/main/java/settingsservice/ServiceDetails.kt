package settingsservice

import kotlinx.serialization.Serializable

/**
 * One service's details as the consent service sends them for a template id.
 */
@Serializable
data class ServiceDetails(
    val templateId: String = "",
    val version: String = "",
    val name: String = "",
    val description: String = "",
    val processingCompany: String = "",
    val dataCollected: List<String> = emptyList(),
    val dataPurposes: List<String> = emptyList(),
    val dataRecipients: List<String> = emptyList(),
    val legalBasis: List<String> = emptyList(),
    val technologiesUsed: List<String> = emptyList(),
    val processingLocation: String = "",
    val thirdPartyCountries: String = "",
    val retentionPeriodDescription: String = "",
    val privacyPolicyUrl: String = "",
    val cookiePolicyUrl: String = "",
    val optOutUrl: String = "",
    val cookieMaxAgeSeconds: Long? = null,
    val usesNonCookieAccess: Boolean? = null,
    val deviceStorageDisclosureUrl: String? = null,
    val deviceStorage: List<String> = emptyList(),
    val isHidden: Boolean = false,
    val disableLegalBasis: Boolean? = null,
)
