/*
 * A no-argument function object that, when invoked, passes the stored builder to onSuccess.
 */
package ui.callback

/**
 * Tells the layer's builder that its request succeeded.
 */
class UiCallback(@JvmField val builder: Any?, @JvmField val kind: Int, @JvmField val onSuccess: (Any?) -> Unit) : () -> Unit {

    override fun invoke() {
        onSuccess(builder)
    }
}
