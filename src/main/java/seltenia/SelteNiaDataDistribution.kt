/*
 * Holds the processing location and third-party countries as plain strings.
 */
package seltenia

data class SelteNiaDataDistribution(
    val processingLocation: String,
    val thirdPartyCountries: String
)
