/*
 * Pairs a kind with a RequestFactory; every invoke builds a new DeferredFactory from the kind and
 * this call and casts its result to Response. headers always gives the same single Accept header.
 */
package requests

import app.activity.Response
import request.RequestFactory

/**
 * A request to the consent service, run by invoking it; the request bodies of kinds 2, 7 and 17
 * are DispatchTask cases with this call as receiver; those of kinds 14 (the English vendor list)
 * and 20 (the Additional Consent Mode provider list) are DeferredFactory cases, run by invoke.
 */
class ApiCall(@JvmField val kind: Int, @JvmField val api: RequestFactory) : () -> Response {

    fun headers(): Map<String, String> = mapOf("Accept" to "application/json")

    override fun invoke(): Response = app.consent.DeferredFactory(kind, this).invoke() as Response
}
