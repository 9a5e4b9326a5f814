/*
 * Completion handler that branches on kind and sends its result on to callback.
 */
package consent.adapter

import errors.SdkError
import errors.SdkException

/**
 * Kind 0 hands a failed language change to callback as a LogError. Kind 1 hands the result of the
 * TCF events task on to callback.
 */
class CollectDoneCallback(@JvmField val facade: ConsentFacade, @JvmField val callback: (Any?) -> Any?, @JvmField val kind: Int) : (Any?) -> Any? {

    override fun invoke(result: Any?): Any? = when (kind) {
        0 -> {
            // An SdkException passes through unchanged. Any other result is wrapped in an SdkError
            // that quotes the throwable's message, and DispatchTask kind 13 delivers that error to
            // callback.
            val error = result as? SdkException ?: SdkError("Cannot change the language: ${(result as? Throwable)?.message}", result as? Throwable)
            consent.DispatchTask(callback, 13, error).invoke()
        }
        else -> callback(result)
    }
}
