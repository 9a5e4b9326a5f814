/*
 * Keeps one service's data, category and consent together; consent is the only mutable field.
 * Because consent is a var in the primary constructor, it takes part in equals and hashCode, so
 * reassigning it changes both, and a ServiceConsent used as a map key or set element must not be
 * updated in place.
 */
package seltenia

/**
 * A service with its texts, its category and the user's consent, as built from the settings.
 * consent is replaced whenever a decision is saved.
 */
data class ServiceConsent(
    val dataCollected: List<String>,
    val dataDistribution: SelteNiaDataDistribution?,
    val dataPurposes: List<String>,
    val dataRecipients: List<String>,
    val serviceDescription: String,
    val id: String,
    val legalBasis: List<String>,
    val name: String,
    val processingCompany: String,
    val retentionPeriodDescription: String,
    val technologiesUsed: List<String>,
    // Privacy policy, cookie policy and opt-out URLs, in that order
    val urls: List<String>,
    val version: String,
    val categorySlug: String,
    val categoryLabel: String,
    var consent: ConsentCategory,
    val isEssential: Boolean,
    val disableLegalBasis: Boolean,
    val processorId: String,
    val subServices: List<*>,
    val cookieMaxAgeSeconds: Long?,
    val usesNonCookieAccess: Boolean?,
    val deviceStorageDisclosureUrl: String?,
    val deviceStorage: List<String>,
    val isHidden: Boolean,
    val defaultConsentStatus: Boolean?
) {
    // The names the SDK's facade reads these under.
    val templateId: String
        get() = id

    /**
     * dataProcessor returns the service name, not processingCompany.
     */
    val dataProcessor: String
        get() = name

    /**
     * dpsDisplayFormat returns the version string unchanged.
     */
    val dpsDisplayFormat: String
        get() = version

    companion object {
        /**
         * Java calls this as ServiceConsent.withConsent; the copy shares all lists with the
         * original and only swaps consent.
         */
        @JvmStatic
        fun withConsent(service: ServiceConsent, consent: ConsentCategory): ServiceConsent = service.copy(consent = consent)
    }
}
