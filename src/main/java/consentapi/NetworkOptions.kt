/*
 * Wraps the chosen region so it can be passed as an option.
 */
package consentapi

/** The consent API's region: the default host or the EU1 one. */
enum class NetworkRegion { DEFAULT, EU1 }

class NetworkOptions(@JvmField val region: NetworkRegion)
