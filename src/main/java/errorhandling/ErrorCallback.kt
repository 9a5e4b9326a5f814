/*
 * Adapts a thrown error to a handler that takes ErrorDetails.
 */
package errorhandling

import errors.ErrorDetails
import kotlin.jvm.internal.Lambda

/** Hands a failure to [errorHandler] as ErrorDetails. */
class ErrorCallback(
    @JvmField val errorHandler: (ErrorDetails) -> Unit,
    @JvmField val kind: Int,
) : Lambda<Any?>(1), (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        // The argument must be a Throwable; anything else makes this cast throw.
        val error = p1 as Throwable
        // An ErrorDetails passes through as it is; any other Throwable is wrapped with its message
        // and kept as the cause.
        errorHandler(error as? ErrorDetails ?: ErrorDetails("Unable to load the vendor list: ${error.message}", error))
        return Unit
    }
}
