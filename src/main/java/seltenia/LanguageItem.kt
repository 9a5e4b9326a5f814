/*
 * Wraps one language code of the header's selector.
 */
package seltenia

import java.util.Locale

/**
 * A language offered in the selector, shown under its own name ("de" as "Deutsch").
 */
data class LanguageItem(val code: String) {
    val fullName: String
        get() {
            // Locale tags use hyphens, so "pt_BR" becomes "pt-BR" first.
            val locale = Locale.forLanguageTag(code.replace('_', '-'))
            // Example: "fr" yields "français", capitalised to "Français".
            return locale.getDisplayName(locale).replaceFirstChar { it.titlecase(locale) }
        }
}
