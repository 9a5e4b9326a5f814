package uimodel

/**
 * What is shown of an ad technology provider; only the privacy policy URL is known.
 */
data class ProviderInfo(
    val description: String,
    val processingCompany: String,
    val location: String,
    val privacyPolicyUrl: String
)
