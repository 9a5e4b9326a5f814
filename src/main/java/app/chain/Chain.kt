/*
 * Runs a request through a fixed list of interceptors, one step per proceed call. Each step gets a
 * new Chain with index advanced by one, so no chain object is ever changed. The call, interceptor
 * list and timeouts stay the same across every copy, while exchange and request may be swapped.
 */
package app.chain

import app.activity.Interceptor
import app.activity.Request
import app.activity.Response
import app.http.ExchangeSession
import app.http.HttpCall

/**
 * index points at the interceptor that proceed runs next. exchange is null until
 * ExchangeInterceptor has connected.
 */
class Chain(
    @JvmField val call: HttpCall,
    private val interceptors: List<Interceptor>,
    private val index: Int,
    @JvmField val exchange: ExchangeSession?,
    @JvmField val request: Request,
    @JvmField val connectTimeout: Int,
    @JvmField val readTimeout: Int,
    @JvmField val writeTimeout: Int
) {
    /**
     * Only index, exchange and request can differ from this chain.
     */
    fun copy(
        index: Int = this.index,
        exchange: ExchangeSession? = this.exchange,
        request: Request = this.request
    ): Chain = Chain(call, interceptors, index, exchange, request, connectTimeout, readTimeout, writeTimeout)

    /**
     * At index 0, interceptor 0 runs and gets a chain at index 1; calling proceed from the last
     * step throws IndexOutOfBoundsException.
     */
    fun proceed(request: Request): Response =
        interceptors[index].intercept(copy(index = index + 1, request = request))
}
