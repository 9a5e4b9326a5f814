/*
 * Does the byte work of one exchange on a connection ExchangeFinder already opened. writeRequest
 * sends the body as UTF-8, and readResponse waits for the status, copies every header value and
 * reads the whole body into a string. The calls must come in that order, since reading the
 * response code ends the request's output.
 */
package app.http

import app.activity.ConsentHandler
import app.activity.Request
import app.activity.Response
import java.net.HttpURLConnection

/**
 * Writes a request to a connected HttpURLConnection and reads its answer.
 */
class ExchangeCodec(private val connection: HttpURLConnection) {
    fun writeRequest(request: Request) {
        // Requests without a body write nothing; ExchangeFinder enabled doOutput only for those
        // that have one.
        val body = request.body ?: return
        connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
    }

    fun readResponse(): Response {
        val code = connection.responseCode
        val headers = ConsentHandler(0)
        for ((name, values) in connection.headerFields) {
            // The status line is listed under a null name.
            if (name == null) continue
            // Each value of a repeated header is added on its own, so none is lost.
            for (value in values) headers.addHeader(name, value)
        }
        // Codes from 400 up answer on the error stream, which is null when there is no body.
        val stream = if (code >= 400) connection.errorStream else connection.inputStream
        // A missing stream gives an empty body instead of null.
        val body = stream?.use { String(it.readBytes(), Charsets.UTF_8) } ?: ""
        return Response(code, headers.build(), body)
    }

    fun cancel() {
        connection.disconnect()
    }
}
