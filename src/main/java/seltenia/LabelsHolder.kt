package seltenia

import textlabels.SectionLabel

/**
 * Titles of the service details sections.
 */
data class LabelsHolder(
    val vendorTitle: String,
    val cookieLabel: SectionLabel,
    val processorLabel: SectionLabel,
    val cookieGroupLabel: SectionLabel,
    val descriptionTitle: String,
    val urlTitle: String
)
