package seltenia

/**
 * The header's language selector: the languages offered and the one in use.
 */
data class HeaderExtras(
    val languages: List<LanguageItem>,
    val selected: LanguageItem
)
