/*
 * Turns a service template and the list of per-service details into one flat MappedService.
 * mapService finds the details by template id and copies their fields across. MappedService is a
 * data class, so two mappings of equal details compare equal.
 */
package core

import com.usercentrics.sdk.v2.settings.data.ServiceConsentTemplate
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization
import seltenia.SelteNiaDataDistribution
import settingsservice.ServiceDetails

/**
 * Joins a service template with the details the consent service sent for it. A template without
 * details keeps its id and empty texts.
 */
class ServicesMapper(@JvmField val idGenerator: IdGenerator) {

    fun mapService(template: ServiceConsentTemplate, services: List<ServiceDetails>, translations: LegalBasisLocalization): MappedService {
        // Matches on template.a. With duplicate entries the first one wins, and with no match a
        // ServiceDetails holding only that id supplies every other field.
        val details = services.firstOrNull { it.templateId == template.a } ?: ServiceDetails(templateId = template.a)
        // dataDistribution pairs the processing location with the third-party countries. urls
        // always has three entries, in a fixed order.
        return MappedService(
            dataCollected = details.dataCollected,
            dataDistribution = SelteNiaDataDistribution(details.processingLocation, details.thirdPartyCountries),
            dataPurposes = details.dataPurposes,
            dataRecipients = details.dataRecipients,
            serviceDescription = details.description,
            id = details.templateId,
            legalBasis = details.legalBasis,
            name = details.name,
            processingCompany = details.processingCompany,
            retentionPeriodDescription = details.retentionPeriodDescription,
            technologiesUsed = details.technologiesUsed,
            urls = listOf(details.privacyPolicyUrl, details.cookiePolicyUrl, details.optOutUrl),
            version = details.version,
            cookieMaxAgeSeconds = details.cookieMaxAgeSeconds,
            usesNonCookieAccess = details.usesNonCookieAccess,
            deviceStorageDisclosureUrl = details.deviceStorageDisclosureUrl,
            deviceStorage = details.deviceStorage,
            isHidden = details.isHidden,
            disableLegalBasis = details.disableLegalBasis,
        )
    }
}

/**
 * Data class, so equals, hashCode and copy cover all nineteen fields. The four nullable fields
 * stay null whenever the details give none.
 */
data class MappedService(
    val dataCollected: List<String>,
    val dataDistribution: SelteNiaDataDistribution,
    val dataPurposes: List<String>,
    val dataRecipients: List<String>,
    val serviceDescription: String,
    val id: String,
    val legalBasis: List<String>,
    val name: String,
    val processingCompany: String,
    val retentionPeriodDescription: String,
    // Privacy policy, cookie policy and opt-out urls, in that order
    val urls: List<String>,
    val technologiesUsed: List<String>,
    val version: String,
    val cookieMaxAgeSeconds: Long?,
    val usesNonCookieAccess: Boolean?,
    val deviceStorageDisclosureUrl: String?,
    val deviceStorage: List<String>,
    val isHidden: Boolean,
    val disableLegalBasis: Boolean?,
)
