// Stand-in for the consent service's servers (settings, translations, service details, consent
// saving), which cannot be reached from here. It listens on 127.0.0.1 only.
package standin

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.util.Collections
import kotlin.concurrent.thread
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

/**
 * Serves the data files under [dataDir]:
 *  GET  /settings/{settingsId}/{version}/{language}  -> settings/{settingsId}.json
 *  GET  /translations/translations-{language}.json    -> translations/{language}.json
 *  GET  /services?templates=id1,id2                   -> the entries of services.json with those ids
 *  GET  /gvl/v3/{language}.json                       -> gvl/{language}.json, the global vendor list
 *  GET  /acm/providers.json                           -> acm/providers.json, the ad-tech provider list
 *  POST /consent/ua/3                                 -> kept in [savedConsents], answered with 200
 * Anything else is a 404. Point the app at it with the system property consent.server.url set to
 * [baseUrl].
 */
class ConsentServer(@JvmField val dataDir: File) {
    private val socket = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))

    // Request bodies of the consents posted, in arrival order.
    @JvmField val savedConsents: MutableList<String> = Collections.synchronizedList(ArrayList())

    val port: Int get() = socket.localPort
    val baseUrl: String get() = "http://127.0.0.1:$port"

    fun start(): ConsentServer {
        thread(isDaemon = true, name = "consent-server") {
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
        val (method, target) = requestLine.split(" ").let { it[0] to it[1] }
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
        val path = target.substringBefore('?')
        val query = target.substringAfter('?', "").split('&').filter { it.contains('=') }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val parts = path.trim('/').split('/')

        val answer: String? = when {
            method == "POST" && path == "/consent/ua/3" -> {
                savedConsents.add(String(body, Charsets.UTF_8))
                "{}"
            }
            method == "GET" && parts.size == 4 && parts[0] == "settings" -> file("settings/${parts[1]}.json")
            method == "GET" && parts.size == 2 && parts[0] == "translations" ->
                file("translations/${parts[1].removePrefix("translations-").removeSuffix(".json")}.json")
            method == "GET" && path == "/services" -> file("services.json")?.let { all -> services(all, query["templates"].orEmpty()) }
            method == "GET" && parts.size == 3 && parts[0] == "gvl" -> file("gvl/${parts[2]}")
            method == "GET" && path == "/acm/providers.json" -> file("acm/providers.json")
            else -> null
        }
        val status = if (answer == null) "404 Not Found" else "200 OK"
        val bytes = (answer ?: "").toByteArray(Charsets.UTF_8)
        val out = client.getOutputStream()
        out.write(("HTTP/1.1 $status\r\nContent-Type: application/json\r\nContent-Length: ${bytes.size}\r\n" +
            "Connection: close\r\n\r\n").toByteArray(Charsets.UTF_8))
        out.write(bytes)
        out.flush()
    }

    private fun file(name: String): String? {
        val f = File(dataDir, name)
        return if (f.isFile) f.readText() else null
    }

    // services.json is a JSON array of service details; those whose "templateId" is asked for are
    // returned, in the file's order.
    private fun services(all: String, templates: String): String {
        val ids = templates.split(',').filter { it.isNotEmpty() }.toSet()
        val entries = Json.parseToJsonElement(all).jsonArray
            .filter { (it.jsonObject["templateId"] as? JsonPrimitive)?.content in ids }
        return JsonArray(entries).toString()
    }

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
         * For the README's command: serves the given data folder until the process ends.
         */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = ConsentServer(File(args.getOrElse(0) { "stubs/standin/consent" })).start()
            println(server.baseUrl)
            Thread.currentThread().join()
        }
    }
}
