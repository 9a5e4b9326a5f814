/*
 * State arrays for building ColorStateLists, kept in one object so every list shares them.
 */
package ui.overlay

/** The state sets of the tint lists, as appcompat's ThemeUtils keeps them to itself. */
object StateSets {
    /**
     * A negated attribute matches when that state is absent.
     */
    @JvmField val DISABLED = intArrayOf(-android.R.attr.state_enabled)
    @JvmField val FOCUSED = intArrayOf(android.R.attr.state_focused)
    @JvmField val PRESSED = intArrayOf(android.R.attr.state_pressed)
    @JvmField val CHECKED = intArrayOf(android.R.attr.state_checked)
    @JvmField val EMPTY = IntArray(0)
}
