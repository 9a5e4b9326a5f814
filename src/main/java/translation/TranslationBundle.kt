/*
 * GETs a URL asking for JSON through RequestClient and returns the body text. Any status outside
 * 200 to 299 throws IllegalStateException.
 */
package translation

import network.RequestClient

/**
 * Loads a service's device storage disclosure from the url its details give.
 */
class TranslationBundle(@JvmField val client: RequestClient) {

    fun load(url: String): String {
        val response = client.get(url, mapOf("Accept" to "application/json"))
        check(response.code in 200..299) { "Disclosure $url failed with status ${response.code}" }
        return response.body
    }
}
