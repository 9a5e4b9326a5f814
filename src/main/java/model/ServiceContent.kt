/*
 * Holds the optional parts of one details card, with every field defaulting to null. The computed
 * properties read from service on each access and turn a missing service or list into an empty
 * list or empty string; only cookieStatus and descriptions can be null.
 */
package model

import models.Section
import seltenia.ConsentStatus
import seltenia.ServiceConsent
import uimodel.ProviderInfo

/**
 * The details of a service, vendor or ad technology provider card. A service's details come from
 * the service itself; a vendor's are its detail links, a provider's its provider info.
 */
data class ServiceContent(
    val service: ServiceConsent? = null,
    val storageLink: Section? = null,
    val hideToggle: Boolean? = null,
    val format: Any? = null,
    val storageInfo: ConsentStatus? = null,
    val id: String? = null,
    val links: List<Section>? = null,
    val providerInfo: ProviderInfo? = null
) {
    // What the service details sections show of the service
    val vendors: List<String>
        get() = service?.dataRecipients.orEmpty()

    val cookies: List<String>
        get() = service?.technologiesUsed.orEmpty()

    val processors: List<String>
        get() = service?.dataPurposes.orEmpty()

    /**
     * This is just storageInfo under another name.
     */
    val cookieStatus: ConsentStatus?
        get() = storageInfo

    /**
     * A new Descriptions is built on every read from serviceDescription and
     * retentionPeriodDescription.
     */
    val descriptions: Descriptions?
        get() = service?.let { Descriptions(it.serviceDescription, it.retentionPeriodDescription) }

    // The privacy policy URL, empty when unknown
    val url: String
        get() = service?.urls?.firstOrNull().orEmpty()
}

/**
 * The texts of a service's description section; either may be blank.
 */
data class Descriptions(
    val mainDescription: String,
    val secondaryDescription: String
)
