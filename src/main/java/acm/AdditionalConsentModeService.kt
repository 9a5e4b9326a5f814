/*
 * Keeps the ad-tech providers and the additional consent string in step. A selection of ids
 * rewrites each provider's consent flag. The flags are then split into consented and disclosed
 * ids, and the joined string is both held in acString and written to IAB storage. Reading goes the
 * other way: acString is parsed back into ids, so it reflects the last save or assignment, not the
 * providers.
 */
package acm

import com.usercentrics.sdk.AdTechProvider
import logging.Logger
import request.RequestFactory
import storage.DeviceStorage
import storage.DeviceStorageImpl

/**
 * Google's Additional Consent Mode: the ad-tech providers selected in the settings and the
 * additional consent string "2~<consented ids>~dv.<disclosed, not consented ids>", kept under
 * IABTCF_AddtlConsent.
 */
class AdditionalConsentModeService(
    @JvmField val storage: DeviceStorage,
    @JvmField val api: RequestFactory,
    @JvmField val logger: Logger,
) : AdditionalConsentMode {

    /**
     * Set by saveConsentedIds and through additionalConsentModeString; null until either runs.
     */
    override var acString: String? = null

    var additionalConsentModeString: String?
        get() = acString
        set(value) {
            acString = value
        }

    var adTechProviders: List<AdTechProvider> = emptyList()

    val providers: List<AdTechProvider>?
        get() = adTechProviders

    /** True once the providers have been loaded. */
    fun isEnabled(): Boolean = adTechProviders.isNotEmpty()

    /** The ids before "~dv." in the stored string. */
    fun consentedIds(): List<Int> {
        // Null reads as empty. For example, "2~1.5~dv.3" becomes "1.5", giving [1, 5]; an empty
        // part gives [] because non-numbers are dropped.
        val consented = (acString ?: "").removePrefix("2~").substringBefore("~dv.")
        return consented.split(".").mapNotNull { it.toIntOrNull() }
    }

    fun currentSelection(): List<Int> = consentedIds()

    fun applySelection(consentedIds: List<Int>) {
        // Builds new providers rather than changing them: each keeps its first three values, and
        // the fourth is set to whether its a is in consentedIds. Ids that match no provider are
        // ignored.
        adTechProviders = adTechProviders.map { AdTechProvider(it.a, it.b, it.c, consentedIds.contains(it.a)) }
    }

    /** Consents to the given providers, discloses the rest, and stores the resulting string. */
    fun saveConsentedIds(consentedIds: List<Int>) {
        applySelection(consentedIds)
        // Both lists are sorted, so providers 3, 1, 5 with consentedIds [5, 1] give "2~1.5~dv.3";
        // with none consented the string is "2~~dv.1.3.5".
        val consented = adTechProviders.filter { it.d }.map { it.a }.sorted()
        val disclosed = adTechProviders.filter { !it.d }.map { it.a }.sorted()
        val value = "2~" + consented.joinToString(".") + "~dv." + disclosed.joinToString(".")
        acString = value
        (storage as DeviceStorageImpl).iabStorage.putString("IABTCF_AddtlConsent", value)
    }

    override fun updateAdditionalConsentMode() {
        // Consents to every loaded provider; with no providers loaded the stored string is
        // "2~~dv.".
        saveConsentedIds(adTechProviders.map { it.a })
    }
}
