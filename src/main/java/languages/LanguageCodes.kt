package languages

import java.util.Locale

object LanguageCodes {
    /**
     * The ISO 639-1 codes, upper-cased.
     */
    @JvmField
    val codes: Set<String> = Locale.getISOLanguages().map { it.uppercase(Locale.ROOT) }.toSet()

    /**
     * A code with a region or script ("PT_BR", "ZH-HANT") is looked up by its language part; null
     * when that is no known language.
     */
    @JvmStatic
    fun lookup(code: String): Locale? {
        val language = code.replace('_', '-').substringBefore('-')
        return if (codes.contains(language.uppercase(Locale.ROOT))) Locale.forLanguageTag(code.replace('_', '-')) else null
    }
}
