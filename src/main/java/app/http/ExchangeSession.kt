/*
 * Pairs the codec that does the I/O with the finder that counts failures and the call whose stream
 * flag it clears. Every read or write goes through track, so an IOException is counted in the
 * finder and then rethrown unchanged.
 */
package app.http

import app.activity.Request
import app.activity.Response
import java.io.IOException

/**
 * The exchange that ExchangeInterceptor attaches to the call. A failure while talking over the
 * connection is tracked like a failed connect.
 */
class ExchangeSession(
    @JvmField val call: HttpCall,
    @JvmField val finder: ExchangeFinder,
    @JvmField val codec: ExchangeCodec
) {
    fun writeRequest(request: Request) = track { codec.writeRequest(request) }

    fun readResponse(): Response {
        val response = track { codec.readResponse() }
        // The body has been read whole, so the streams are done.
        synchronized(call) { call.hasStreams = false }
        return response
    }

    fun cancel() = codec.cancel()

    private inline fun <T> track(block: () -> T): T =
        try {
            block()
        } catch (e: IOException) {
            finder.trackFailure(e)
            throw e
        }
}
