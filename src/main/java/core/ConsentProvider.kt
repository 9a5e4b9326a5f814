/*
 * Single-method source of the consents as they are stored.
 */
package core

import com.usercentrics.sdk.UsercentricsServiceConsent

/** Gives the consents as they are stored. */
interface ConsentProvider {
    fun getConsents(): List<UsercentricsServiceConsent>
}
