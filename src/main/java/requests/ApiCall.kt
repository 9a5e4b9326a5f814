package requests

import app.activity.Response
import request.RequestFactory

/**
 * A request to the consent service, run by invoking it; the request bodies of kinds 2, 7 and 17
 * are DispatchTask cases with this call as receiver. Kind 20 asks for the Additional Consent Mode
 * provider list.
 */
class ApiCall(@JvmField val kind: Int, @JvmField val api: RequestFactory) : () -> Response {

    fun headers(): Map<String, String> = mapOf("Accept" to "application/json")

    override fun invoke(): Response = api.client.get(api.apiConfig.baseUrl + "/acm/providers.json", headers())
}
