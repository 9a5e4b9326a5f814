/*
 * Defines the single step type that Chain runs in order.
 */
package app.activity

import app.chain.Chain

/**
 * One step of the HTTP chain. A step either answers the request itself or hands it on with
 * chain.proceed.
 */
interface Interceptor {
    fun intercept(chain: Chain): Response
}
