/*
 * A Java-static helper whose filter keeps non-blank entries in their original order.
 */
package mapping

object GameState {
    /**
     * The entries of a service details section; blank ones are not shown.
     */
    @JvmStatic
    fun toItems(values: List<String>): List<String> = values.filter { it.isNotBlank() }
}
