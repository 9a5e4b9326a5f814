/*
 * Builds the three request URLs from baseUrl, URL-encoding every caller value as UTF-8.
 */
package api

import java.net.URLEncoder

/**
 * Where the consent service's documents are fetched from.
 */
class ApiConfig(@JvmField val baseUrl: String) {

    /**
     * Form encoding turns a space into "+", so settingsUrl("a b", "1", "en") ends in
     * /settings/a+b/1/en.json.
     */
    fun settingsUrl(settingsId: String, version: String, language: String): String =
        "$baseUrl/settings/${encode(settingsId)}/${encode(version)}/${encode(language)}.json"

    fun translationsUrl(language: String): String = "$baseUrl/translations/translations-${encode(language)}.json"

    /**
     * Ids are encoded before joining, so a comma inside an id becomes %2C and cannot split it.
     */
    fun servicesUrl(templateIds: List<String>, language: String): String =
        "$baseUrl/services?templates=" + templateIds.joinToString(",") { encode(it) } + "&language=" + encode(language)

    private fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")

    companion object {
        const val DEFAULT_BASE_URL = "https://settings.consent.usercentrics.eu"
    }
}
