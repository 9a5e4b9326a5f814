/*
 * Turns any load error into a call of the failure lambda.
 */
package settings.loader

import errors.SdkException

/**
 * Hands a failed load to onFailure as an SdkException.
 */
class LoadFailureCallback(@JvmField val onFailure: (SdkException) -> Unit, @JvmField val kind: Int) : (Throwable) -> Any? {

    override fun invoke(error: Throwable): Any? {
        // An SdkException passes through unchanged; any other error is wrapped with its message
        // and kept as the cause.
        val exception = error as? SdkException ?: SdkException("Failed to load the settings: ${error.message}", error)
        onFailure(exception)
        return Unit
    }
}
