/*
 * Wraps a Loader, a single-method interface that a lambda can implement, whose load() may return
 * any value or null.
 */
package source

/** Holds a source whose content is read by load(). */
class SourceHolder(@JvmField val source: Loader) {
    fun interface Loader {
        fun load(): Any?
    }
}
