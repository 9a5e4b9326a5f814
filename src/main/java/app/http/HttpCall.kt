/*
 * Runs one request through a fixed two-step chain, ExchangeInterceptor then CallServerInterceptor,
 * starting at index 0 with no exchange and the client's timeouts. Each execute makes a new
 * ExchangeFinder, so failure counts never carry across calls. Whatever happens, finally marks the
 * call released and drops both exchanges.
 */
package app.http

import app.activity.Request
import app.activity.Response
import app.chain.Chain

/**
 * One request's run through the chain. The flags are read and written while holding the call's
 * lock.
 */
class HttpCall(@JvmField val client: HttpClient, @JvmField val request: Request) {
    @JvmField var released = false
    @JvmField var hasExchange = false
    @JvmField var hasStreams = false
    @JvmField var exchangeFinder: ExchangeFinder? = null
    @JvmField var interceptorScopedExchange: ExchangeSession? = null
    @JvmField var exchange: ExchangeSession? = null
    @Volatile @JvmField var canceled = false

    fun execute(): Response {
        exchangeFinder = ExchangeFinder(request)
        try {
            val chain = Chain(
                this, listOf(ExchangeInterceptor, CallServerInterceptor), 0, null, request,
                client.connectTimeout, client.readTimeout, client.writeTimeout
            )
            return chain.proceed(request)
        } finally {
            synchronized(this) {
                released = true
                hasExchange = false
                hasStreams = false
            }
            interceptorScopedExchange = null
            exchange = null
        }
    }

    fun cancel() {
        canceled = true
        // Only an exchange that is currently set is disconnected; after execute ends, cancel just
        // sets the flag.
        exchange?.cancel()
    }
}
