/*
 * Turns the layer builder's service content and label set into the models that second-layer
 * service cards render. PredefinedUIServiceDetails.from maps a ServiceContent field by field,
 * fills gaps with empty strings and lists, builds the storage information button from string
 * resources and turns link sections into CustomSections. Labels.from combines two titles of the
 * LabelSet with the app's own strings. Both read resources through the given Context, so every app
 * string comes out in that context's locale.
 */
package settings

import android.content.Context
import com.sweerney.journeet.R
import formatting.MessageFormatter
import seltenia.LabelSet
import layout.DetailsLayout
import model.ServiceContent
import models.Section
import models.TextContent
import models.UrlContent
import seltenia.ServiceConsent

/** The content of a service card in the services tab: the service's details. */
class PredefinedUISingleServiceCardContent(@JvmField val service: PredefinedUIServiceDetails) : MessageFormatter

/**
 * What a service card shows when expanded. customSections, when not null, replaces all the other
 * entries.
 */
class PredefinedUIServiceDetails(
    @JvmField val description: String,
    @JvmField val categoryLabel: String,
    @JvmField val technologiesUsed: List<String>,
    @JvmField val legalBasis: List<String>,
    @JvmField val retentionPeriodDescription: String,
    @JvmField val dataCollected: List<String>,
    @JvmField val dataPurposes: List<String>,
    @JvmField val dataPurposesHidden: Boolean,
    @JvmField val processingCompany: ProcessingCompany?,
    @JvmField val location: String,
    @JvmField val urls: ServiceUrls?,
    @JvmField val storageInformation: PredefinedUIStorageInformationButtonInfo?,
    @JvmField val detailsLayout: DetailsLayout,
    @JvmField val customSections: List<CustomSection>?,
    @JvmField val extraSection: CustomSection?
) {
    companion object {
        /**
         * The details of a service card as the layer builder gives them. Sections whose content is
         * neither text nor a url are left out; the company and urls are only read when the
         * service carries them as [ProcessingCompany] and [ServiceUrls].
         */
        @JvmStatic
        fun from(context: Context, content: ServiceContent): PredefinedUIServiceDetails {
            // content.service may be null; then every text is "", every list empty, and company,
            // urls and storage information are null, while layout and sections still come from
            // content.
            val service = content.service
            // dataPurposesHidden is always false here. detailsLayout is SHORT only when
            // content.format is SHORT, and any other value becomes FULL. customSections is null
            // only when content.links is null, because mapNotNull returns an empty list, not null,
            // when every section is dropped. extraSection is null when there is no storageLink or
            // its content is neither text nor url.
            return PredefinedUIServiceDetails(
                service?.serviceDescription ?: "",
                service?.categoryLabel ?: "",
                service?.technologiesUsed ?: emptyList(),
                service?.legalBasis ?: emptyList(),
                service?.retentionPeriodDescription ?: "",
                service?.dataCollected ?: emptyList(),
                service?.dataPurposes ?: emptyList(),
                false,
                service?.processingCompany as? ProcessingCompany,
                service?.dataDistribution?.processingLocation ?: "",
                service?.urls as? ServiceUrls,
                service?.let { storageInformation(context, it) },
                if (content.format == DetailsLayout.SHORT) DetailsLayout.SHORT else DetailsLayout.FULL,
                content.links?.mapNotNull { section(it) },
                content.storageLink?.let { section(it) }
            )
        }

        /** The cookie information of a service, when it has any. */
        private fun storageInformation(context: Context, service: ServiceConsent): PredefinedUIStorageInformationButtonInfo? {
            // Collects up to three formatted cookie lines from the optional fields, then appends
            // every deviceStorage entry unchanged.
            val res = context.resources
            // listOfNotNull drops each fact whose field is null, and takeIf drops a blank
            // disclosure URL. Example: max age 86400, usesNonCookieAccess false, no URL and one
            // deviceStorage entry give three entries: the max-age line, the non-cookie line with
            // the "no" string, then that entry.
            val entries = listOfNotNull(
                service.cookieMaxAgeSeconds?.let { res.getString(R.string.uc_storage_max_age, it) },
                service.usesNonCookieAccess?.let {
                    // The yes or no answer is itself a resource string, put into the non-cookie
                    // line.
                    res.getString(R.string.uc_storage_non_cookie, res.getString(if (it) R.string.uc_yes else R.string.uc_no))
                },
                service.deviceStorageDisclosureUrl?.takeIf { it.isNotBlank() }?.let { res.getString(R.string.uc_storage_disclosure, it) }
            ) + service.deviceStorage
            // With no cookie facts and no device storage there is no button, and
            // storageInformation stays null.
            if (entries.isEmpty()) return null
            // The dialog content receives the service name and the same entries counted above.
            return PredefinedUIStorageInformationButtonInfo(res.getString(R.string.uc_storage_show), seltenia.SelteNiaDeviceStorageContent(service.name, entries))
        }

        /**
         * Only TextContent and UrlContent give a section; any other content returns null, which
         * mapNotNull drops from customSections and which leaves extraSection null.
         */
        private fun section(section: Section): CustomSection? = when (val value = section.content) {
            is TextContent -> CustomSection(section.title, TextSectionContent(value.text))
            is UrlContent -> CustomSection(section.title, LinkSectionContent(value.url))
            else -> null
        }
    }
}

class ProcessingCompany(@JvmField val name: String?, @JvmField val address: String?)

class ServiceUrls(
    @JvmField val privacyPolicy: String?,
    @JvmField val cookiePolicy: String?,
    @JvmField val optOut: String?,
    @JvmField val imprint: String?
)

/** A details section given by the settings instead of the built-in ones. */
class CustomSection(@JvmField val title: String, @JvmField val content: SectionContent)

/**
 * Sealed, so a when over a SectionContent can be exhaustive across its three subclasses.
 */
sealed class SectionContent

/** A section whose entry is built by the details factory (the storage information button). */
class CustomSectionContent(@JvmField val storageInformation: PredefinedUIStorageInformationButtonInfo) : SectionContent()

/**
 * The content section() builds from a TextContent.
 */
class TextSectionContent(@JvmField val text: String) : SectionContent()

/**
 * The content section() builds from a UrlContent; section() never builds a CustomSectionContent.
 */
class LinkSectionContent(@JvmField val url: String) : SectionContent()

/** The button that opens a service's cookie information dialog. */
class PredefinedUIStorageInformationButtonInfo(
    @JvmField val label: String,
    @JvmField val content: seltenia.SelteNiaDeviceStorageContent
)

/**
 * The texts of the second layer: the details titles of a service, the header's close label and the
 * controller id copy label.
 */
class Labels(
    @JvmField val service: ServiceLabels,
    @JvmField val header: HeaderLabels,
    @JvmField val controllerId: ControllerIdLabels
) {
    companion object {
        /** The settings' labels where the label set has them, the app's strings for the rest. */
        @JvmStatic
        fun from(context: Context, set: LabelSet): Labels {
            val res = context.resources
            // Only two holder fields are read: descriptionTitle, and urlTitle, which becomes the
            // privacy policy label.
            val holder = set.labelsHolder
            // Every other text is an app string, so these follow the context's locale rather than
            // the language of the label set.
            return Labels(
                ServiceLabels(
                    holder.descriptionTitle,
                    res.getString(R.string.uc_details_category),
                    res.getString(R.string.uc_details_technologies),
                    TitleDescription(res.getString(R.string.uc_details_legal_basis), res.getString(R.string.uc_details_legal_basis_description)),
                    res.getString(R.string.uc_details_retention),
                    res.getString(R.string.uc_details_storage),
                    TitleDescription(res.getString(R.string.uc_details_data_collected), res.getString(R.string.uc_details_data_collected_description)),
                    TitleDescription(res.getString(R.string.uc_details_data_purposes), res.getString(R.string.uc_details_data_purposes_description)),
                    CompanyLabels(
                        res.getString(R.string.uc_details_processing_company),
                        res.getString(R.string.uc_details_address),
                        res.getString(R.string.uc_details_address_description)
                    ),
                    res.getString(R.string.uc_details_location),
                    UrlLabels(
                        holder.urlTitle,
                        res.getString(R.string.uc_details_cookie_policy),
                        res.getString(R.string.uc_details_opt_out),
                        res.getString(R.string.uc_details_imprint)
                    )
                ),
                HeaderLabels(res.getString(R.string.uc_close), res.getString(R.string.uc_language)),
                ControllerIdLabels(res.getString(R.string.uc_copy))
            )
        }
    }
}

/**
 * A title with an explanatory text; used for legal basis, data collected and data purposes.
 */
class TitleDescription(@JvmField val title: String, @JvmField val description: String)

/**
 * Titles of the processing company section and of its address entry, with the address's
 * description.
 */
class CompanyLabels(
    @JvmField val title: String,
    @JvmField val addressTitle: String,
    @JvmField val addressDescription: String
)

/**
 * One label per ServiceUrls field, in the same order.
 */
class UrlLabels(
    @JvmField val privacyPolicy: String,
    @JvmField val cookiePolicy: String,
    @JvmField val optOut: String,
    @JvmField val imprint: String
)

class ServiceLabels(
    @JvmField val descriptionTitle: String,
    @JvmField val categoryTitle: String,
    @JvmField val technologiesTitle: String,
    @JvmField val legalBasis: TitleDescription,
    @JvmField val retentionTitle: String,
    @JvmField val storageTitle: String,
    @JvmField val dataCollected: TitleDescription,
    @JvmField val dataPurposes: TitleDescription,
    @JvmField val processingCompany: CompanyLabels,
    @JvmField val locationTitle: String,
    @JvmField val urls: UrlLabels
)

class HeaderLabels(@JvmField val close: String, @JvmField val language: String)

/**
 * copyLabel is nullable, though Labels.from always sets it.
 */
class ControllerIdLabels(@JvmField val copyLabel: String?)
