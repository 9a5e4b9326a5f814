/*
 * Pairs an additional-consent string with a list of ad-tech providers.
 */
package consent.adapter

data class AdditionalConsentModeData(
    val acString: String,
    val adTechProviders: List<*>
)
