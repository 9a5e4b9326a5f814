/*
 * Builds one JSON body from the install's identifiers and attribution data, posts it with a JSON
 * content type through HttpClient, and parses the answer body. The session must hold a Context in
 * content, since the server address is read through it. Network and parsing failures become an
 * error object instead of being thrown, so callers check for "error".
 */
package app.game

import android.content.Context
import app.activity.ConsentHandler
import app.activity.Request
import app.http.HttpClient
import com.sweerney.journeet.R
import org.json.JSONObject

/**
 * Asks the app's server, at the address in R.string.app_server_url, about this install. The JSON
 * answer is returned as it is; a request that fails, or an answer that is not JSON, gives
 * {"error": <reason>}.
 */
fun fetchUserCheck(
    session: DatabaseSession,
    packageId: String,
    adId: String,
    afData: String,
    utmSource: String,
    utmMedium: String,
    afId: String,
    firstInstallTime: String
): JSONObject {
    val body = JSONObject()
        .put("package", packageId)
        .put("advertising_id", adId)
        .put("appsflyer_data", afData)
        .put("appsflyer_id", afId)
        .put("utm_source", utmSource)
        .put("utm_medium", utmMedium)
        .put("first_install_time", firstInstallTime)
    // Headers are collected on ConsentHandler(0) and taken with build() for the request.
    val headers = ConsentHandler(0)
    headers.addHeader("Content-Type", "application/json")
    // Outside the try: a session whose content is not a Context throws here instead of giving an
    // error object.
    val url = (session.content as Context).getString(R.string.app_server_url)
    return try {
        val response = HttpClient().execute(Request(url, "POST", headers.build(), body.toString()))
        // A 4xx or 5xx answer still arrives here with its error body, so JSON error bodies pass
        // through as is. An empty or non-JSON body makes JSONObject throw into the catch.
        JSONObject(response.body)
    } catch (e: Exception) {
        // The reason is the exception's toString, its class name followed by its message.
        JSONObject().put("error", e.toString())
    }
}
