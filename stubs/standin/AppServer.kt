// Stand-in for the app's own server, which answers the install check at the app's start and cannot
// be reached from here. It listens on 127.0.0.1 only.
package standin

import com.sun.net.httpserver.HttpExchange
import java.util.Collections
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

/**
 * POST /check with the install's JSON (package, advertising_id, appsflyer_data, appsflyer_id,
 * utm_source, utm_medium, first_install_time) is answered from that JSON:
 *  - package or first_install_time missing or empty: 400 {"error": ...}
 *  - appsflyer_data (the campaign) or utm_source not empty: {"visitor_id": ..., "url": ...}, the
 *    visitor id derived from the install's package, install time and ids, the url a page here;
 *  - neither: {}.
 * GET /visit/{visitor_id} serves that page. Anything else is a 404. The app's address of this
 * server is the string resource app_server_url (http://127.0.0.1:8086/check).
 */
class AppServer(port: Int = 8086) : LocalServer(port) {
    // Bodies of the install checks received, in arrival order.
    @JvmField val checks: MutableList<String> = Collections.synchronizedList(ArrayList())

    fun start(): AppServer {
        listen()
        return this
    }

    override fun serve(exchange: HttpExchange) {
        val method = exchange.requestMethod
        val path = exchange.requestURI.path
        var status = 200
        var type = "application/json"
        val answer: String = when {
            method == "POST" && path == "/check" -> {
                val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
                checks.add(text)
                val request = runCatching { Json.parseToJsonElement(text).jsonObject }.getOrNull()
                val error = check(request)
                if (error != null) {
                    status = 400
                    JsonObject(mapOf("error" to JsonPrimitive(error))).toString()
                } else {
                    visitor(request!!)
                }
            }
            method == "GET" && path.startsWith("/visit/") -> {
                type = "text/html"
                "<html><body><h1>Visitor ${path.removePrefix("/visit/")}</h1></body></html>"
            }
            else -> {
                status = 404
                ""
            }
        }
        respond(exchange, status, type, answer)
    }

    // The reason the request can't be answered, or null.
    private fun check(request: JsonObject?): String? = when {
        request == null -> "body is not a JSON object"
        field(request, "package").isEmpty() -> "package is missing"
        field(request, "first_install_time").isEmpty() -> "first_install_time is missing"
        else -> null
    }

    private fun visitor(request: JsonObject): String {
        if (field(request, "appsflyer_data").isEmpty() && field(request, "utm_source").isEmpty()) return "{}"
        val key = listOf("package", "first_install_time", "advertising_id", "appsflyer_id")
            .joinToString("|") { field(request, it) }
        val visitorId = UUID.nameUUIDFromBytes(key.toByteArray(Charsets.UTF_8)).toString()
        return JsonObject(mapOf(
            "visitor_id" to JsonPrimitive(visitorId),
            "url" to JsonPrimitive("$baseUrl/visit/$visitorId")
        )).toString()
    }

    private fun field(request: JsonObject, name: String): String =
        (request[name] as? JsonPrimitive)?.content.orEmpty()

    companion object {
        /**
         * For the README's command: answers on the given port (8086 by default) until the process
         * ends.
         */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = AppServer(args.getOrNull(0)?.toInt() ?: 8086).start()
            println(server.baseUrl)
            Thread.currentThread().join()
        }
    }
}
