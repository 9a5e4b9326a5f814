package textlabels

/**
 * Title and explanation of a service details section.
 */
data class SectionLabel(
    val title: String,
    val subtitle: String
)
