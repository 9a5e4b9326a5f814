/*
 * Any stored text other than "true" (ignoring case) reads as false.
 */
package app.game

/** Reads a stored flag; a flag never stored counts as true. */
class BooleanParser : (String?) -> Boolean {
    override fun invoke(value: String?): Boolean {
        return value?.toBoolean() ?: true
    }
}
