/*
 * Routes one result to one of two functions: kind 4 goes to target, and every other kind, not only
 * 9, goes to extra.
 */
package dispatch

/**
 * Kind 4 hands a result to target; kind 9 hands a failure to extra.
 */
class DispatchCallback(@JvmField val target: Any?, @JvmField val kind: Int, @JvmField val extra: Any?) : (Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(result: Any?): Any? = when (kind) {
        4 -> (target as (Any?) -> Any?)(result)
        else -> (extra as (Any?) -> Any?)(result)
    }
}
