/*
 * Class.forName also initializes a class it finds; errors other than ClassNotFoundException
 * propagate.
 */
package reflection

object ClassChecker {
    /**
     * Whether the class is on the class path.
     */
    @JvmStatic
    fun isPresent(className: String): Boolean {
        return try {
            Class.forName(className)
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }
}
