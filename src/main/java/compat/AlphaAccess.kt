/*
 * Reads and writes a view's transition alpha, which leaves the view's regular alpha property as it
 * was.
 */
package compat

import android.view.View

/** The view's transition alpha, which fades apply on top of its own alpha. */
object AlphaAccess {
    @JvmStatic
    fun getAlpha(view: View): Float = view.transitionAlpha

    @JvmStatic
    fun setAlpha(view: View, alpha: Float) {
        view.transitionAlpha = alpha
    }
}
