/*
 * Turns a service's details and custom sections into card rows: each entry method pairs a label
 * title with one value and returns null when there is nothing to show. Text rows, tag rows and
 * clickable rows all use DetailEntry; link rows go through the UI adapter, and storage rows go
 * through the cookies dialog callback.
 */
package details

import cards.DetailEntry
import links.LinkAction
import settings.CustomSection
import settings.CustomSectionContent
import settings.Labels
import settings.LinkSectionContent
import settings.PredefinedUIServiceDetails
import settings.PredefinedUIStorageInformationButtonInfo
import settings.TextSectionContent

/**
 * Builds the detail entries of a service card. Links open through openUrl and the storage button
 * through showCookiesDialog; an entry whose value is blank or empty is null.
 */
class ServiceDetailsFactory(
    private val openUrl: (String) -> Unit,
    private val showCookiesDialog: (PredefinedUIStorageInformationButtonInfo) -> Unit
) {
    // Its kind 0 opens a link through openUrl (DispatchTask case 18).
    private val adapter = app.ui.ConsentUiAdapter(openUrl, showCookiesDialog)

    /**
     * A new URL action is fetched from the adapter each time the returned lambda runs, not once
     * when the lambda is created.
     */
    fun createLinkAction(url: String): () -> Unit = { adapter.createUrlAction(url).invoke() }

    fun createEntry(section: CustomSection): DetailEntry {
        // The when has no else branch, so these three content types must cover every possible
        // section content.
        return when (val content = section.content) {
            is CustomSectionContent -> storageButton(section.title, content.storageInformation)
            is TextSectionContent -> DetailEntry(section.title, content.text)
            is LinkSectionContent -> DetailEntry(section.title, link = LinkAction(content.url, createLinkAction(content.url)))
        }
    }

    fun descriptionEntry(service: PredefinedUIServiceDetails, labels: Labels): DetailEntry? =
        text(labels.service.descriptionTitle, service.description)

    fun categoryEntry(service: PredefinedUIServiceDetails, labels: Labels): DetailEntry? =
        text(labels.service.categoryTitle, service.categoryLabel)

    fun technologiesEntry(service: PredefinedUIServiceDetails, labels: Labels): DetailEntry? =
        tags(labels.service.technologiesTitle, null, service.technologiesUsed)

    fun legalBasisEntry(service: PredefinedUIServiceDetails, labels: Labels): DetailEntry? =
        tags(labels.service.legalBasis.title, labels.service.legalBasis.description, service.legalBasis)

    fun retentionEntry(service: PredefinedUIServiceDetails, labels: Labels): DetailEntry? =
        text(labels.service.retentionTitle, service.retentionPeriodDescription)

    /**
     * Services without storage information get no storage row.
     */
    fun storageEntry(service: PredefinedUIServiceDetails, labels: Labels): DetailEntry? =
        service.storageInformation?.let { storageButton(labels.service.storageTitle, it) }

    private fun storageButton(title: String, info: PredefinedUIStorageInformationButtonInfo): DetailEntry =
        DetailEntry(title, link = LinkAction(info.label) { showCookiesDialog(info) })

    /**
     * Blank also covers whitespace only, so a value of two spaces gives null just as an empty one
     * does.
     */
    private fun text(title: String, value: String): DetailEntry? =
        if (value.isBlank()) null else DetailEntry(title, value)

    private fun tags(title: String, description: String?, values: List<String>): DetailEntry? {
        // Blank tags are dropped first: ["", "Cookies"] keeps one tag, and a list of only blanks
        // gives null.
        val entries = values.filter { it.isNotBlank() }
        return if (entries.isEmpty()) null else DetailEntry(title, description, tags = entries)
    }
}
