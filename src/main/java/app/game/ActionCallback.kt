/*
 * Pops the back stack of the fragment manager that holds target, but only for kind 4; target must
 * then be a Fragment or the cast throws, and other kinds do nothing.
 */
package app.game

import androidx.fragment.app.Fragment

/** A click callback; [kind] picks what it does. Kind 4 leaves the screen target shows. */
class ActionCallback(val kind: Int, val target: Any?) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            4 -> (target as Fragment).parentFragmentManager.popBackStack()
        }
    }
}
