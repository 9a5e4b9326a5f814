// Part of the stand-in servers in this folder: an HTTP server on 127.0.0.1 only, handing each request
// to serve.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

abstract class LocalServer(port: Int) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50)

    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"

    protected fun listen() {
        server.createContext("/") { exchange -> try { serve(exchange) } finally { exchange.close() } }
        server.start()
    }

    fun stop() {
        server.stop(0)
    }

    protected abstract fun serve(exchange: HttpExchange)

    // Writes the whole answer with its status and content type.
    protected fun respond(exchange: HttpExchange, status: Int, type: String, answer: String) {
        val bytes = answer.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}
