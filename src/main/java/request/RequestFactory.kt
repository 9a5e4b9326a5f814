/*
 * Builds the URL for its kind from apiConfig, then gets the body. Kinds 4 and 3 run through
 * consent.DispatchTask and TcfSettingsTask with a new requests.ApiCall around this factory; any
 * other kind goes through client.get with a JSON Accept header. The URL is built for every kind,
 * and it is also used in the failure message.
 */
package request

import api.ApiConfig
import network.RequestClient

/**
 * One kind of request: 2 asks for the details of services (their template ids, then the language),
 * 3 for the settings, 4 for the translations of a language; the vendor list (5) and the ad
 * technology providers (6) build their urls from apiConfig themselves. The answer's body is
 * returned; any status outside 2xx throws.
 */
class RequestFactory(@JvmField val client: RequestClient, @JvmField val apiConfig: ApiConfig, @JvmField val kind: Int) {

    fun url(params: List<String>): String = when (kind) {
        // Example: params ["a","b","de"] ask for services a and b in "de"; an empty list makes
        // last throw.
        2 -> apiConfig.servicesUrl(params.dropLast(1), params.last())
        3 -> apiConfig.settingsUrl(params[0], params[1], params[2])
        else -> apiConfig.translationsUrl(params[0])
    }

    fun fetch(params: List<String>): String {
        val url = url(params)
        // The translations are asked for by DispatchTask case 17.
        val response = if (kind == 4) consent.DispatchTask(requests.ApiCall(17, this), 17, params[0]).invoke() as app.activity.Response
            // The settings are asked for by TcfSettingsTask kind 2.
            else if (kind == 3) consent.layer.TcfSettingsTask(requests.ApiCall(3, this), params[0], params[1], params[2], 2).invoke() as app.activity.Response
            else client.get(url, mapOf("Accept" to "application/json"))
        // The range is inclusive: 299 passes and 300 throws.
        if (response.code !in 200..299) {
            throw RequestException("Request to $url failed with status ${response.code}")
        }
        return response.body
    }
}

class RequestException(message: String) : RuntimeException(message)
