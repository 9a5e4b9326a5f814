/*
 * Another name for legal.LegalBasisHolder; it creates no separate type.
 */
package translations

typealias LegalBasisHolder = legal.LegalBasisHolder
