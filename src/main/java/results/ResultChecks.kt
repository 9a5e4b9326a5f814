/*
 * A successful Result and any non-Result value pass without effect; the value itself is discarded.
 */
package results

object ResultChecks {
    /**
     * Rethrows the exception of a failed Result that a suspend lambda was resumed with.
     */
    @JvmStatic
    fun checkResult(result: Any?) {
        if (result is Result<*>) {
            result.getOrThrow()
        }
    }
}
