/*
 * Forwards its argument to target, which must be a one-argument function or the cast throws. kind
 * plays no part, and the second constructor only swaps the argument order.
 */
package app.lifecycle

import kotlin.jvm.internal.Lambda

/** Hands a dispatched block's result or failure on to [target]. */
class ResultCallbackLambda(@JvmField val target: Any?, @JvmField val kind: Int) : Lambda<Unit>(1), (Any?) -> Unit {
    constructor(kind: Int, target: Any?) : this(target, kind)

    override fun invoke(p1: Any?) {
        (target as (Any?) -> Any?)(p1)
    }
}
