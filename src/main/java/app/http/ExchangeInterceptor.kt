/*
 * Opens the connection exchange for a call. Under the call's lock it checks that the call is live
 * and has no exchange yet. It then finds a connection and codec, records the new exchange on the
 * call and marks it as holding streams. Finally it passes the request on with a chain that carries
 * the exchange.
 */
package app.http

import app.activity.Interceptor
import app.activity.Response
import app.chain.Chain
import java.io.IOException

object ExchangeInterceptor : Interceptor {
    override fun intercept(chain: Chain): Response {
        val realChain = chain.call

        synchronized(realChain) {
            // A second pass over the same call fails here instead of opening another exchange.
            check(!realChain.released) { "released" }
            check(!realChain.hasExchange)
            check(!realChain.hasStreams)
        }

        val exchangeFinder = realChain.exchangeFinder!!
        val codec = try {
            val client = realChain.client
            val found = exchangeFinder.find(
                connectTimeoutMillis = chain.connectTimeout,
                readTimeoutMillis = chain.readTimeout,
                writeTimeoutMillis = chain.writeTimeout,
                retryOnConnectionFailure = client.retryOnConnectionFailure,
                doExtensiveHealthChecks = chain.request.method != "GET"
            )
            found.newCodec(client, chain)
        } catch (e: RouteFailure) {
            exchangeFinder.trackFailure(e.connectException)
            throw e
        } catch (e: IOException) {
            exchangeFinder.trackFailure(e)
            throw RouteFailure(e)
        }

        val localExchange = ExchangeSession(realChain, exchangeFinder, codec)
        realChain.interceptorScopedExchange = localExchange
        realChain.exchange = localExchange

        synchronized(realChain) {
            realChain.hasExchange = true
            realChain.hasStreams = true
        }

        // Cancellation is checked after the exchange is registered, so a canceled call still has
        // its exchange recorded.
        if (realChain.canceled) throw IOException("Canceled")

        return chain.copy(exchange = localExchange).proceed(chain.request)
    }
}
