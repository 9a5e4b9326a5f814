// Stand-in for the consent service's servers (settings, translations, service details, consent
// saving), which cannot be reached from here. It listens on 127.0.0.1 only.
package standin

import com.sun.net.httpserver.HttpExchange
import java.io.File
import java.net.URLDecoder
import java.util.Collections
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

/**
 * Serves the data files under [dataDir]:
 *  GET  /settings/{settingsId}/{version}/{language}.json -> settings/{settingsId}-{language}.json,
 *                                                     else settings/{settingsId}.json
 *  GET  /translations/translations-{language}.json    -> translations/{language}.json
 *  GET  /services?templates=id1,id2&language={language} -> the entries with those ids of
 *                                                     services-{language}.json, else services.json
 *  GET  /gvl/v3/{language}.json                       -> gvl/{language}.json, the global vendor list
 *  GET  /tcfac/acp.json                               -> tcfac/acp.json, the ad-tech provider list
 *  POST /consent/ua/3                                 -> kept in [savedConsents], answered with 200
 * Anything else is a 404. Point the app at it with the system property consent.server.url set to
 * [baseUrl].
 */
class ConsentServer(@JvmField val dataDir: File) : LocalServer(0) {
    // Request bodies of the consents posted, in arrival order.
    @JvmField val savedConsents: MutableList<String> = Collections.synchronizedList(ArrayList())

    fun start(): ConsentServer {
        listen()
        return this
    }

    override fun serve(exchange: HttpExchange) {
        val method = exchange.requestMethod
        val path = exchange.requestURI.path
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.contains('=') }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val parts = path.trim('/').split('/')

        val answer: String? = when {
            method == "POST" && path == "/consent/ua/3" -> {
                savedConsents.add(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
                "{}"
            }
            // The version segment parts[2] is ignored here, so every settings version gets the
            // same file, unlike the settings service, which answers with the version that the path
            // names.
            method == "GET" && parts.size == 4 && parts[0] == "settings" ->
                file("settings/${parts[1]}-${parts[3].removeSuffix(".json")}.json") ?: file("settings/${parts[1]}.json")
            method == "GET" && parts.size == 2 && parts[0] == "translations" ->
                file("translations/${parts[1].removePrefix("translations-").removeSuffix(".json")}.json")
            method == "GET" && path == "/services" -> (file("services-${query["language"]}.json") ?: file("services.json"))?.let { all -> services(all, query["templates"].orEmpty()) }
            method == "GET" && parts.size == 3 && parts[0] == "gvl" -> file("gvl/${parts[2]}")
            method == "GET" && path == "/tcfac/acp.json" -> file("tcfac/acp.json")
            else -> null
        }
        respond(exchange, if (answer == null) 404 else 200, "application/json", answer ?: "")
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
