/*
 * Bundles the HTTP client, the network region and a lazily made user agent that consent API calls
 * use. The save and get classes add nothing but distinct types.
 */
package consentapi

import network.RequestClient

/** Where and as whom the consent API is called. */
open class ConsentsApi(
    @JvmField val httpClient: RequestClient,
    @JvmField val networkOptions: NetworkOptions,
    @JvmField val userAgentProvider: Lazy<Any?>,
)

class SaveConsentsApi(httpClient: RequestClient, networkOptions: NetworkOptions, userAgentProvider: Lazy<Any?>) :
    ConsentsApi(httpClient, networkOptions, userAgentProvider)

class GetConsentsApi(httpClient: RequestClient, networkOptions: NetworkOptions, userAgentProvider: Lazy<Any?>) :
    ConsentsApi(httpClient, networkOptions, userAgentProvider)
