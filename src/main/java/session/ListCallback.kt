/*
 * As a fun interface, it accepts a Kotlin lambda directly.
 */
package session

/** Receives a list of results. */
fun interface ListCallback {
    fun onResult(list: List<*>)
}
