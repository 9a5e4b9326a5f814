/*
 * Declares the stored consent string and the call that rebuilds it.
 */
package acm

/** What the consent flow reads of Google's Additional Consent Mode. */
interface AdditionalConsentMode {
    val acString: String?

    fun updateAdditionalConsentMode()
}
