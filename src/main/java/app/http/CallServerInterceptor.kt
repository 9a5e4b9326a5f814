/*
 * Ends the interceptor chain: it never calls proceed, and it needs ExchangeInterceptor to have run
 * first, or the !! on the exchange throws.
 */
package app.http

import app.activity.Interceptor
import app.activity.Response
import app.chain.Chain

/**
 * The last step: sends the request over the exchange ExchangeInterceptor attached and reads the
 * answer.
 */
object CallServerInterceptor : Interceptor {
    override fun intercept(chain: Chain): Response {
        val exchange = chain.exchange!!
        exchange.writeRequest(chain.request)
        return exchange.readResponse()
    }
}
