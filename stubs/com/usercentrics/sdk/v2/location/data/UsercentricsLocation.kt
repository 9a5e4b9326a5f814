// Stand-in for the consent SDK's class: the user's location as country and region codes.
package com.usercentrics.sdk.v2.location.data

import kotlinx.serialization.Serializable

@Serializable
data class UsercentricsLocation(
    // Country code, e.g. "US", and region code, e.g. "CA"
    val a: String = "",
    val b: String = ""
) {
    /** True when no country is known. */
    fun a(): Boolean = a.isBlank()

    /** True when the country is a member of the European Union. */
    fun b(): Boolean = a.uppercase() in EU_COUNTRIES

    companion object {
        private val EU_COUNTRIES = setOf(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE"
        )
    }
}
