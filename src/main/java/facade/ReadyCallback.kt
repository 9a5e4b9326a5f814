/*
 * A single-method callback, so a lambda can stand in for it.
 */
package facade

/** Told once the SDK's initialisation has ended. */
fun interface ReadyCallback {
    fun onReady()
}
