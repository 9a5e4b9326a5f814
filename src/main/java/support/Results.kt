/*
 * Two static helpers: throwOnFailure defers to ResultChecks.checkResult, and wrap always returns a
 * successful Result.
 */
package support

import results.ResultChecks

/** Kotlin's Result as the coroutine code and the second layer's events use it. */
object Results {
    @JvmStatic
    fun throwOnFailure(result: Any?) = ResultChecks.checkResult(result)

    @JvmStatic
    fun wrap(value: Any?): Result<Any?> = Result.success(value)
}
