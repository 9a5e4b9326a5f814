/*
 * Alias that gives acm.AdditionalConsentMode a name in the consentmode package.
 */
package consentmode

typealias AdditionalConsentMode = acm.AdditionalConsentMode
