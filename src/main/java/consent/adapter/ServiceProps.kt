/*
 * Alias that gives seltenia.ServiceConsent a name in the adapter package.
 */
package consent.adapter

typealias ServiceProps = seltenia.ServiceConsent
