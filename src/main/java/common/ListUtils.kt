/*
 * Builds lists of optional items. An all-null or empty input gives null, not an empty list.
 */
package common

object ListUtils {
    /**
     * The non-null items, or null when there are none, so that an empty button row is dropped.
     */
    @JvmStatic
    fun <T> listOfNotNullOrNull(vararg items: T?): List<T>? = items.filterNotNull().takeIf { it.isNotEmpty() }
}
