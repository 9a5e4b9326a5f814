/*
 * Opens the HttpURLConnection for one request and counts failures, which both find and
 * ExchangeSession report through trackFailure. find loops and builds a fresh connection on each
 * pass, returning once connect succeeds. Because the count is shared, the retry is a one-time
 * allowance per finder. Once any failure has been tracked, including one from reading or writing,
 * the next connect failure is thrown. newCodec applies the chain's read timeout and wraps the
 * connection.
 */
package app.http

import app.activity.Request
import app.chain.Chain
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class ExchangeFinder(private val request: Request) {
    /**
     * Failures tracked so far; find reads it to decide whether another connect may be tried.
     */
    @JvmField var failureCount = 0

    /**
     * Opens and connects the request's connection, with its method and headers set, since
     * java.net takes neither once connected. A failed connect is tried once more when
     * retryOnConnectionFailure allows. java.net pools and checks its own connections, so
     * doExtensiveHealthChecks has nothing to act on, and it has no write timeout.
     */
    @Suppress("UNUSED_PARAMETER")
    fun find(
        connectTimeoutMillis: Int,
        readTimeoutMillis: Int,
        writeTimeoutMillis: Int,
        retryOnConnectionFailure: Boolean,
        doExtensiveHealthChecks: Boolean
    ): HttpURLConnection {
        while (true) {
            val connection = URL(request.url).openConnection() as HttpURLConnection
            connection.connectTimeout = connectTimeoutMillis
            connection.readTimeout = readTimeoutMillis
            connection.requestMethod = request.method
            for ((name, value) in request.headers) connection.addRequestProperty(name, value)
            // doOutput must be set before connect; only requests with a body enable it.
            connection.doOutput = request.body != null
            try {
                connection.connect()
                return connection
            } catch (e: IOException) {
                // With retry on, a first failure finds count 0, is tracked and loops; a second
                // finds count 1 and is thrown. With retry off the first failure is thrown
                // uncounted.
                if (!retryOnConnectionFailure || failureCount > 0) throw e
                trackFailure(e)
            }
        }
    }

    fun trackFailure(e: IOException) {
        // The exception itself is not kept; only the count changes.
        failureCount++
    }
}

@Suppress("UNUSED_PARAMETER")
fun HttpURLConnection.newCodec(client: HttpClient, chain: Chain): ExchangeCodec {
    // Set after connect, so this value, not the one find set, governs the reads readResponse
    // makes.
    readTimeout = chain.readTimeout
    return ExchangeCodec(this)
}
