/*
 * Builds one HttpClient at construction. Every request goes through execute, which copies the
 * headers into a ConsentHandler builder and passes the URL through resolve, so the server setting
 * redirects every request whenever it is set.
 */
package network

import app.activity.ConsentHandler
import app.activity.Request
import app.activity.Response
import app.http.HttpClient
import java.net.URI

/**
 * Sends the consent service's requests through the app's HTTP client, with the SDK's timeout.
 */
class RequestClient(@JvmField val timeoutMillis: Long) {
    /**
     * The same value goes to all three constructor arguments; toInt keeps only the low 32 bits, so
     * a value above Int.MAX_VALUE wraps.
     */
    private val client = HttpClient(timeoutMillis.toInt(), timeoutMillis.toInt(), timeoutMillis.toInt())

    fun get(url: String, headers: Map<String, String>): Response = execute("GET", url, null, headers)

    fun post(url: String, body: String, headers: Map<String, String>): Response = execute("POST", url, body, headers)

    fun execute(method: String, url: String, body: String?, headers: Map<String, String>): Response {
        val builder = ConsentHandler(0)
        for ((name, value) in headers) {
            builder.addHeader(name, value)
        }
        return client.execute(Request(resolve(url), method, builder.build(), body))
    }

    companion object {
        // The setting that points the consent requests at another server, e.g. the stand-in
        // server at http://127.0.0.1:PORT.
        const val SERVER_SETTING = "consent.server.url"

        /**
         * With the setting given, a URL keeps its path and query and takes the scheme, host and
         * port of the setting.
         */
        @JvmStatic
        fun resolve(url: String): String {
            // The property is read on every call, so changing it affects later requests.
            val server = System.getProperty(SERVER_SETTING)
            if (server.isNullOrBlank()) return url
            val uri = URI(url)
            // Example: a setting "S/" and a URL with path "/a" and query "x=1" give "S/a?x=1";
            // trimEnd avoids a double slash, and any fragment is dropped.
            return server.trimEnd('/') + uri.rawPath + (uri.rawQuery?.let { "?$it" } ?: "")
        }
    }
}
