// Stand-in for the app's own server, which answers the install check at the app's start and cannot
// be reached from here. It listens on 127.0.0.1 only.
package standin

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.Collections
import java.util.UUID
import kotlin.concurrent.thread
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
class AppServer(port: Int = 8086) {
    private val socket = ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))

    // Bodies of the install checks received, in arrival order.
    @JvmField val checks: MutableList<String> = Collections.synchronizedList(ArrayList())

    val port: Int get() = socket.localPort
    val baseUrl: String get() = "http://127.0.0.1:$port"

    fun start(): AppServer {
        thread(isDaemon = true, name = "app-server") {
            while (!socket.isClosed) {
                val client = try { socket.accept() } catch (e: Exception) { break }
                thread(isDaemon = true) { client.use { serve(it) } }
            }
        }
        return this
    }

    fun stop() {
        socket.close()
    }

    private fun serve(client: Socket) {
        val input = BufferedInputStream(client.getInputStream())
        val requestLine = readLine(input) ?: return
        val (method, path) = requestLine.split(" ").let { it[0] to it[1].substringBefore('?') }
        var contentLength = 0
        while (true) {
            val header = readLine(input) ?: break
            if (header.isEmpty()) break
            val colon = header.indexOf(':')
            if (colon > 0 && header.substring(0, colon).trim().equals("Content-Length", ignoreCase = true)) {
                contentLength = header.substring(colon + 1).trim().toInt()
            }
        }
        val body = ByteArray(contentLength)
        var read = 0
        while (read < contentLength) {
            val n = input.read(body, read, contentLength - read)
            if (n < 0) break
            read += n
        }

        var status = "200 OK"
        var type = "application/json"
        val answer: String = when {
            method == "POST" && path == "/check" -> {
                val text = String(body, Charsets.UTF_8)
                checks.add(text)
                val request = runCatching { Json.parseToJsonElement(text).jsonObject }.getOrNull()
                val error = check(request)
                if (error != null) {
                    status = "400 Bad Request"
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
                status = "404 Not Found"
                ""
            }
        }
        val bytes = answer.toByteArray(Charsets.UTF_8)
        val out = client.getOutputStream()
        out.write(("HTTP/1.1 $status\r\nContent-Type: $type\r\nContent-Length: ${bytes.size}\r\n" +
            "Connection: close\r\n\r\n").toByteArray(Charsets.UTF_8))
        out.write(bytes)
        out.flush()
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

    private fun readLine(input: InputStream): String? {
        val line = ByteArrayOutputStream()
        while (true) {
            val c = input.read()
            if (c < 0) return if (line.size() == 0) null else line.toString("UTF-8")
            if (c == '\n'.code) return line.toString("UTF-8").trimEnd('\r')
            line.write(c)
        }
    }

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
