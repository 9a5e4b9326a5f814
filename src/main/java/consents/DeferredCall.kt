/*
 * Binds a list to a ListCallback as a Runnable, and each run delivers that same list.
 */
package consents

import session.ListCallback

/** Hands [value] to [callback] when run. */
class DeferredCall(@JvmField val callback: ListCallback, @JvmField val kind: Int, @JvmField val value: List<*>) : Runnable {
    override fun run() {
        callback.onResult(value)
    }
}
