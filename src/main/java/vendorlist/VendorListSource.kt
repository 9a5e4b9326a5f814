/*
 * Bundles the dispatcher, API and parser for vendor list fetches. The language starts as "en",
 * which FetchVendorListBlock fetches directly.
 */
package vendorlist

import dispatch.Dispatcher
import json.JsonParser
import request.RequestFactory

/** Where the global vendor list is fetched from, in [language]. */
class VendorListSource(
    @JvmField val dispatcher: Dispatcher,
    @JvmField val api: RequestFactory,
    @JvmField val jsonParser: JsonParser,
) {
    @JvmField var language: String = "en"
}
