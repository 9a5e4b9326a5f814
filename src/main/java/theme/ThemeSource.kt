/*
 * Being a fun interface, it can be implemented by a lambda that returns a Theme.
 */
package theme

/** Gives the theme a banner is drawn with. */
fun interface ThemeSource {
    fun resolve(): Theme
}
