package app.http

import app.activity.Request
import app.activity.Response

/**
 * Timeouts are in milliseconds.
 */
class HttpClient(
    @JvmField val connectTimeout: Int = 10_000,
    @JvmField val readTimeout: Int = 10_000,
    @JvmField val writeTimeout: Int = 10_000,
    @JvmField val retryOnConnectionFailure: Boolean = true
) {
    /**
     * The entry point for the app's requests: the request passes ExchangeInterceptor, which
     * connects, and then CallServerInterceptor, which sends it and reads the answer.
     */
    fun execute(request: Request): Response = HttpCall(this, request).execute()
}
